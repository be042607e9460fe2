/*
 * Shows one doctor as a card. The constructors inflate a fixed layout into this LinearLayout and
 * cache its image and text views. setValues then copies a DoctorModel into those views and loads
 * the photo. Construction must finish before setValues is called, because the cached views are
 * only looked up in initView.
 */
package tw.com.zalsavia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import tw.com.zalsavia.R;
import tw.com.zalsavia.model.DoctorModel;

public class DoctorTeamCardView extends LinearLayout {
    private final String LOG_TAG = getClass().getSimpleName();
    private Context mContext = null;
    private LayoutInflater mInflater = null;

    private ImageView mPhotoImageView = null;
    private TextView mNameTextView = null;
    private TextView mTitleTextView = null;
    private TextView mPositionTextView = null;
    private TextView mExperienceTextView = null;
    private TextView mExpertiseTextView = null;
    public DoctorTeamCardView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        initView();
    }

    public DoctorTeamCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        initView();
    }
    /**
     * Holds the model last passed to setValues; until then it is a freshly constructed
     * DoctorModel.
     */
    public DoctorModel mDoctorItem = new DoctorModel();
    /**
     * dr_position, dr_edu and dr_info must be non-null, since replace is called on each. Commas
     * become line breaks, so a value of "A,B" is shown as two lines, "A" and "B".
     */
    public void setValues(DoctorModel object) {

        mDoctorItem = object;

        String position = mDoctorItem.dr_position.replace(",", "\n");
        String experience = mDoctorItem.dr_edu.replace(",", "\n");
        String expertise = mDoctorItem.dr_info.replace(",", "\n");

        mNameTextView.setText(mDoctorItem.dr_name);
        mTitleTextView.setText("醫師");
        mPositionTextView.setText(position);
        mExperienceTextView.setText(experience);
        mExpertiseTextView.setText(expertise);

        // A null or empty URL skips Picasso and sets the default photo as the background.
        // Otherwise Picasso shows the placeholder while loading and decodes with RGB_565, which
        // uses two bytes per pixel. If loading fails, the default photo is set as the background
        // instead.
        if(mDoctorItem.dr_imagurl != null && !mDoctorItem.dr_imagurl.equals("")){
            Picasso.with(mContext).load(mDoctorItem.dr_imagurl)
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(getResources().getDrawable(R.drawable.img_doctor_photo_default))
                    .into(mPhotoImageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            mPhotoImageView.setBackgroundResource(R.drawable.img_doctor_photo_default);
                        }
                    });
        }else{
            mPhotoImageView.setBackgroundResource(R.drawable.img_doctor_photo_default);
        }
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's content to this card, so the
        // findViewById calls below search inside it.
        mInflater.inflate(R.layout.view_doctor_team_card, this);

        mPhotoImageView     = (ImageView) findViewById(R.id.view_doctor_team_card_photo);
        mNameTextView       = (TextView)  findViewById(R.id.view_doctor_team_card_name);
        mTitleTextView      = (TextView)  findViewById(R.id.view_doctor_team_card_title);
        mPositionTextView   = (TextView)  findViewById(R.id.view_doctor_team_card_position);
        mExperienceTextView = (TextView)  findViewById(R.id.view_doctor_team_card_experience);
        mExpertiseTextView  = (TextView)  findViewById(R.id.view_doctor_team_card_expertise);
    }
}
