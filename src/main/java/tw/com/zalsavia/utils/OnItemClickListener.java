/*
 * Callback that reports which list position was clicked, as an index.
 */
package tw.com.zalsavia.utils;

public interface OnItemClickListener {
    public void onItemClick(int position);
}
