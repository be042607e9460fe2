/*
 * Wraps a ViewPager that pages through a caller-supplied list of views and keeps a row of dot
 * indicators in step with the selected page. initOrUpdateViews stores the list, rebuilds the dots
 * in the static container of DoctorTeamInfoActivity and sets the adapter. It must therefore run
 * before setCurrentItem, which reads the list. In circular mode the adapter reports
 * Integer.MAX_VALUE pages, and every pager position is reduced modulo the list size, both for the
 * view shown and for the index passed to listeners. A touch listener keeps horizontal drags with
 * the pager and lets vertical drags go to the parents.
 */
package tw.com.zalsavia.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tw.com.zalsavia.DoctorTeamInfoActivity;
import tw.com.zalsavia.R;

public class ViewsPagerDoctorBookmark extends RelativeLayout {

    public interface OnBrowserViewPagerItemClickListner {

        public void onItemClickListner(View v, int index);
    }

    public interface OnPageScrolledListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    public interface OnPageScrollStateChangedListener {
        void onPageScrollStateChanged(int state);
    }

    private ViewPager mViewPager;
    /**
     * The page views. Each View object serves every pager position that maps to its index, so it
     * can be attached to only one position at a time.
     */
    private ArrayList<View> views;
    private BrowsePagerAdapter mAdapter;
    // 用于存放引导页上的小点的集合
    private ArrayList<View> mPoints = new ArrayList<>();
    // 记录第一个小点的索引
    private int firstIndex;
    /**
     * Raw ViewPager position of the last selected page. It is not reduced by the list size, so in
     * circular mode it can far exceed the number of views.
     */
    private int currentIndex=0;
    /**
     * Must be set through setCanBecircle before initOrUpdateViews, because that call and the
     * adapter's getCount read it.
     */
    private boolean canBecircle;

    private Context mContext;

    private OnBrowserViewPagerItemClickListner mOnBrowserViewPagerItemClickListner;
    private OnPageScrolledListener onPageScrolledListener;
    private OnPageSelectedListener onPageSelectedListener;
    private OnPageScrollStateChangedListener onPageScrollStateChangedListener;

    public ViewsPagerDoctorBookmark(Context context) {
        super(context);
        firstIndex = 0;
        init();
    }

    public ViewsPagerDoctorBookmark(Context context, AttributeSet attrs) {
        super(context, attrs);
        firstIndex = 0;
        init();
    }

    public ViewsPagerDoctorBookmark(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        firstIndex = 0;
        init();
    }

    private void init() {
        // the context of current viewgroup;
        mContext = getContext();
        LayoutInflater.from(mContext).inflate(R.layout.view_doctor_bookmark, this, true);

        mViewPager = (ViewPager) findViewById(R.id.view_doctor_bookmark_view_pager);
        mAdapter = new BrowsePagerAdapter();

        // Returning false leaves each event to the ViewPager itself; the listener only tells the
        // parents whether they may intercept.
        mViewPager.setOnTouchListener(new OnTouchListener() {
            int dragthreshold = 30;// 水平和垂直方向拖动的阀值
            int downX;          // 手指按下时的x坐标
            int downY;          // 手指按下的y坐标
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // 手指按下事件
                    case MotionEvent.ACTION_DOWN:
                        // 可以记录下按下的坐标
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;
                    // 手指滑动事件, 当事件滑动事件超过阀值时，
                    // 禁止父类的事件拦截,切父容器会拦截，
                    case MotionEvent.ACTION_MOVE:
                        int moveX = Math.abs((int) event.getRawX() - downX);
                        int moveY = Math.abs((int) event.getRawY() - downY);
                        // The larger raw displacement decides the direction, and only beyond 30
                        // pixels. For example, a drag of 40 across and 10 down stops the parents
                        // intercepting, so the pager keeps the swipe. A drag of 10 across and 40
                        // down lets a vertically scrolling parent take it. Smaller moves change
                        // nothing.
                        if (moveY > moveX && moveY > dragthreshold) {
                            mViewPager.getParent().requestDisallowInterceptTouchEvent(false);
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        } else if (moveX > moveY && moveX > dragthreshold) {
                            mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    // Lifting the finger hands interception back to the parents for the next
                    // gesture.
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        mViewPager.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    public void initOrUpdateViews(final ArrayList<View> views) {

        this.views = views;
        // Each call replaces the dots with one per view in mPoints and the shared container. An
        // empty list has no dot to highlight.
        addPoint();
        mViewPager.setAdapter(mAdapter);
        // Starts at views.size(), the first page of the second cycle. It maps to index 0 and
        // leaves a full cycle to swipe back into.
        if (canBecircle)
            mViewPager.setCurrentItem(views.size());
        // Each callback takes a modulo by the size of the list captured here, so that list must
        // not be empty while pages can change.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageScrolledListener != null)
                    onPageScrolledListener.onPageScrolled(position % views.size(),
                            positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // The dots use the reduced index: with 3 views, position 4 lights dot 1.
                changePage(position%views.size());
                if (onPageSelectedListener != null)
                    onPageSelectedListener.onPageSelected(position % views.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageScrollStateChangedListener != null)
                    onPageScrollStateChangedListener.onPageScrollStateChanged(state);
            }
        });
    }

    public void setCurrentItem(int position) {
        // Offsets by 128 full cycles so circular mode can still swipe back. For example, 3 views
        // and position 1 give 385, and 385 % 3 = 1. Without circular mode the pages are the views.
        mViewPager.setCurrentItem(canBecircle ? position + views.size() * 128 : position);
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    public void setCanBecircle(boolean canBecircle) {
        this.canBecircle = canBecircle;
    }

    public void setItemClickListner(OnBrowserViewPagerItemClickListner mOnBrowserViewPagerItemClickListner) {
        this.mOnBrowserViewPagerItemClickListner = mOnBrowserViewPagerItemClickListner;
    }

    public void setOnPageScrolledListener(OnPageScrolledListener onPageScrolledListener) {
        this.onPageScrolledListener = onPageScrolledListener;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        this.onPageSelectedListener = onPageSelectedListener;
    }

    public void setOnPageScrollStateChangedListener(OnPageScrollStateChangedListener onPageScrollStateChangedListener) {
        this.onPageScrollStateChangedListener = onPageScrollStateChangedListener;
    }

    /**
     * 实现滑动小圆点效果
     *
     * @param position 当前被选中页面的索引
     */
    private void changePage(int position) {
        // Highlighting is skipped until there is a dot for every view, which keeps position a
        // valid dot index.
        if (mPoints == null) return;
        if (mPoints.size() < views.size()) return;
        // 将第position页设置为选中状态
        mPoints.get(position).setBackgroundResource(R.drawable.img_page_dot_bl);
        // 将其他的设为未选中
        for (int i = 0; i < mPoints.size(); i++) {
            if (i != position)
                mPoints.get(i).setBackgroundResource(R.drawable.img_page_dot_w);
        }
    }

    /**
     * 向LinearLayout中动态添加小点，并更新指定碎片的小点的位置
     */
    private void addPoint() {
        // LayoutParams中指定小点的宽高，小点的右边距
        // 获取屏幕的像素密度
        float density = getResources().getDisplayMetrics().density;
        // Each dot is 24 by 24 pixels with a 24 pixel right margin. These are raw pixels and are
        // not scaled by density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(24, 24);
        params.setMargins(0, 0, 24, 0);
        // Only the dots this instance created are removed; other children of the shared container
        // stay.
        for (View point : mPoints) {
            DoctorTeamInfoActivity.mPointContainer.removeView(point);
        }
        mPoints.clear();
        for (int i = 0; i < views.size(); i++) {
            View view = new View(getContext());
            view.setBackgroundResource(R.drawable.img_page_dot_w);
            mPoints.add(view);
            DoctorTeamInfoActivity.mPointContainer.addView(view, params);
        }

        // Every constructor sets firstIndex to 0, so the first dot starts highlighted whenever at
        // least one view exists.
        if (firstIndex != -1 && firstIndex < mPoints.size())
            mPoints.get(firstIndex).setBackgroundResource(R.drawable.img_page_dot_bl);
    }

    class BrowsePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            if (views != null) {
                // Integer.MAX_VALUE pages make the list appear endless; instantiateItem maps each
                // position back with position % views.size().
                if (canBecircle) return Integer.MAX_VALUE;
                else return views.size();
            } else return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == (View) object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final int index = position % views.size();
            // When every view is already attached, the view for this index is detached first so it
            // can be added for this position. With 3 views, a request for position 4 removes view
            // 1.
            if (container.getChildCount() == views.size()) {
                container.removeView(views.get(index));
            }

            // If the view still has a parent, addView throws IllegalStateException. The exception
            // is only printed, and the view is still returned as the page.
            try {
                    container.addView(views.get(index), 0);
            } catch (IllegalStateException illegalState) {
                illegalState.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

            // The click listener is set again on each instantiation and reports the reduced index,
            // not the pager position.
            if (mOnBrowserViewPagerItemClickListner != null) {
                final View itemview = views.get(index);
                if (itemview != null) {
                    itemview.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnBrowserViewPagerItemClickListner.onItemClickListner(itemview, index);
                        }
                    });
                }
            }
            return views.get(index);
        }
    }
}
