/*
 * Groups shared banner state: the banner list, counters, the image view in use, two contexts and
 * one view list per orientation.
 */
package it.ToCal.Banner;

import android.content.Context;

import it.ToCal.Libs.AdvancedImageView;

import java.util.ArrayList;
import java.util.List;

public class TCBannerGlobals 
{
        public int bannerCount;
        /**
         * Static, so every instance shares one banner list, while the other fields belong to each
         * instance.
         */
        public static List<TCBannerClass> listBanner;
        public boolean SliderBannerIsStart;
        public AdvancedImageView displayImage;
        public int originalBannerWidth;
        public int originalBannerHeight;
        public Context bannerContext;
        public Context parentContext;
        public int currentBanner;
        public List<AdvancedImageView> aivBannerList = new ArrayList<AdvancedImageView>();
        public List<AdvancedImageView> aivBannerVerticalList = new ArrayList<AdvancedImageView>();
        public List<AdvancedImageView> aivBannerHorizontalList = new ArrayList<AdvancedImageView>();
        public int bannerAttuale = 0;
}
