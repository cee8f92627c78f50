/*
 * Request callback that keeps only the coupons usable for a given amount and reports the result
 * through CallbackDispatcher. Failures go to errorTag with the code and message, and success goes
 * to successTag with the parser whose couponList has been filtered.
 */
package cn.sy233;

import cn.sy233.sdk.usercenter.model.CouponModel;
import cn.sy233.sdk.usercenter.model.CouponParser;

import java.util.ArrayList;
import java.util.List;

class CouponFilterCallback implements RequestCallback{
		final String errorTag; 
		final String successTag;
		final String eventSubject;
		final int maxAvailableAmount;
		final PayController owner;
		/**
		 * Argument order differs from field order: the error tag comes before the subject, and the
		 * success tag comes last.
		 */
		CouponFilterCallback(PayController controller, String errorTag, String eventSubject, int maxAmount, String successTag) {
			owner = controller;
			this.errorTag = errorTag;
			this.eventSubject = eventSubject;
			maxAvailableAmount = maxAmount;
			this.successTag = successTag;
		}

		@Override
		public void onFailure(int code, String message) {
			   CallbackDispatcher.getInstance().dispatch(errorTag, eventSubject, true ,code, message);
		}

		@Override
		public void onSuccess(int code, ApiResponse response) {
			 CouponParser parser = (CouponParser) response.data;
             List<CouponModel> results = new ArrayList<CouponModel>();
             if(parser.couponList!=null&&parser.couponList.size()>0){
              // A coupon is kept when its limitMoney is at most maxAvailableAmount or is 0; e.g.
              // with a maximum of 50, limits 30, 80 and 0 keep 30 and 0. A maximum of 0 turns
              // filtering off and keeps the whole list.
              if(maxAvailableAmount != 0){
                      for (CouponModel coupon: parser.couponList) {
                              //优惠券可用
                              if (coupon.limitMoney <= maxAvailableAmount || coupon.limitMoney == 0) {
                                      results.add(coupon);
                              }
                      }
              }else{
            	  results =  parser.couponList;
              }
             }
             parser.couponList = results;
          // A null or empty coupon list is always replaced by a new empty list, so listeners never
          // receive null. Success is reported under successTag, while failure is reported under
          // errorTag.
          CallbackDispatcher.getInstance().dispatch(successTag, eventSubject, true,parser);
		}

	
	}
