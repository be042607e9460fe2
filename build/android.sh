#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class path (main AARs in target/classes, test-only ones in
# target/test-classes) and makes R and target/res.apk with Debian's aapt. It also makes the
# self-signed certificate for www.hospital.example that the hospital server stand-in serves HTTPS
# with, and that the tests trust (surefire's argLine).
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r

res=()
packages=()
for aar in $T/aar-all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    out=$T/test-classes
    if [ -f "$T/aar-main/$name.aar" ]; then
        out=$T/classes
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        # aapt rejects the support-28 / androidx twins (same attributes twice): their R comes from the rest.
        case "$name" in
            androidx.core.core-*|androidx.coordinatorlayout.coordinatorlayout-*) ;;
            *) [ -d "$dir/res" ] && res+=(-S "$dir/res") ;;
        esac
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/res.apk

[ -f $T/hospital.p12 ] || keytool -genkeypair -alias hospital -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=www.hospital.example -ext SAN=dns:www.hospital.example \
    -keystore $T/hospital.p12 -storetype PKCS12 -storepass hospital -keypass hospital
