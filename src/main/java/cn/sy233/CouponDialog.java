/*
 * Shows a coupon dialog with three tabbed pages for unused, used and expired coupons. Each
 * CouponPage reports its item count through onCountChanged, which rewrites that tab's title and
 * asks the tab strip to redraw. The pager adapter attaches and detaches pages as their views enter
 * and leave the ViewPager.
 */
package cn.sy233;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sy233.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class CouponDialog extends BaseDialogFragment implements CouponPage.CountListener {
   private List<CouponPage> pages;
   private ViewPager viewPager;
   private PagerSlidingTabStrip tabStrip;
   /**
    * baseTitles stays fixed so updateTabCount rebuilds a title from it instead of appending to the
    * last one.
    */
   private String[] baseTitles = new String[]{"未使用", "已使用", "已过期"};
   private String[] tabTitles = new String[]{"未使用", "已使用", "已过期"};

   public void onResume() {
      super.onResume();
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "sy233coupon_popu"), null);
      pages = new ArrayList();
      pages.add(new CouponPage(activity, inflater, 0, CouponDialog.this));
      pages.add(new CouponPage(activity, inflater, 1, CouponDialog.this));
      pages.add(new CouponPage(activity, inflater, 2, CouponDialog.this));
      initContentView(view);
      setTitle("优惠券");
      viewPager = (ViewPager)findViewByName("viewpager");
      tabStrip = (PagerSlidingTabStrip)findViewByName("pagertab_strip");
      setupPager();
      // With three pages, a limit of 3 keeps every page attached after the first load, so
      // destroyItem does not run while swiping.
      viewPager.setOffscreenPageLimit(3);
      return view;
   }

   public void updateTabCount(int position, int count) {
      // For example, position 1 with count 4 gives 已使用(4); position must be 0 to 2.
      tabTitles[position] = baseTitles[position] + "(" + count + ")";
      tabStrip.notifyDataSetChanged();
   }

   public String getDialogTag() {
      return "CouponDialog";
   }

   private void setupPager() {
      viewPager.setAdapter(new CouponDialog.CouponPagerAdapter());
      tabStrip.setViewPager(viewPager);
   }

   public void onCountChanged(int position, int count) {
      updateTabCount(position, count);
   }

   class CouponPagerAdapter extends PagerAdapter {
      public int getCount() {
         return pages.size();
      }

      public boolean isViewFromObject(View view, Object object) {
         return view == object;
      }

      /**
       * The page's root view serves as the item key, which isViewFromObject matches by identity.
       */
      public Object instantiateItem(ViewGroup container, int position) {
         pages.get(position).attach(container);
         container.addView(pages.get(position).getView());
         return pages.get(position).getView();
      }

      /**
       * detach() runs before the view leaves the container, mirroring attach() before addView.
       */
      public void destroyItem(ViewGroup container, int position, Object object) {
         pages.get(position).detach();
         container.removeView((View)object);
      }

      public CharSequence getPageTitle(int position) {
         return CouponDialog.this.tabTitles[position];
      }
   }
}
