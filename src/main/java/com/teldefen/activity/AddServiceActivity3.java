/*
 * Loads the cleaning service channels for the saved city, lists them so the user can tick rows and
 * enter counts, and submits the chosen codes and counts for the order id passed in the intent. A
 * scan button opens a capture screen, and a scan result of the form "code|title" opens a confirm
 * popup that sends the code to the server. mList and mData are filled together by getMessage and
 * read by row position in sendOrNot, using the adapter's selection map. The activity registers
 * with Subject for network changes, and a reconnect reloads the list.
 */
package com.teldefen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldefen.Entity.BaoJieDetail;
import com.teldefen.Entity.SendChooseBean;
import com.teldefen.R;
import com.teldefen.apapter.AddServiceAdapter;
import com.teldefen.base.ClientApp;
import com.teldefen.base.ParentActivity;
import com.teldefen.base.RUrl;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.util.JsonUtils;
import com.teldefen.util.MipcaActivityCapture;
import com.teldefen.util.NetWorkStateListener;
import com.teldefen.util.ShowPopupWindow;
import com.teldefen.util.Subject;
import com.teldefen.util.UHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddServiceActivity3 extends ParentActivity implements NetWorkStateListener{
  /**
   * Parallel to mData by row position, so both lists must be rebuilt together or sendOrNot would
   * pair a channel with the wrong count.
   */
  private List<BaoJieDetail>    mList      = new ArrayList<BaoJieDetail>();
  /**
   * Each row map holds the entered count as text under "list_item_inputvalue". It starts at "0"
   * and is parsed with Integer.parseInt in sendOrNot.
   */
  private List<Map<String, String>> mData = new ArrayList<Map<String,String>>();
  private ImageView             mRight;
  private AddServiceAdapter     mAdapter;
  private ImageButton           mBack;
  private TextView              mTitle, mServiceType, mSaoMa, mEnsureChoose;
  private ListView              mListView;
  /**
   * Read from the "orderId" extra, defaulting to 0 when it is absent, and sent with both submit
   * requests.
   */
  private Integer                 mOrderID;
  private final static int SCANNING_REQUEST_CODE = 1;
  /**
   * Snapshot of the adapter's static selection map, keyed by row position to the checked flag.
   */
  private HashMap<Integer, Boolean> map;
  private List<SendChooseBean> sendbean;
  private int number;
  /**
   * Sum of the counts over checked rows, reset at the start of each sendOrNot call.
   */
  private int allnumber;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_service);
    // Both registrations are undone in onDestroy.
    Subject.getInstance().add(this);    
    Subject.getInstance().addNetListener(this);
    mOrderID = getIntent().getIntExtra("orderId", 0);
    // The request is asynchronous, and onSuccess uses mListView, which initViews assigns just
    // after this call.
    getMessage();
    initViews();
    // Only shows the banner here. netState hides it again when the network returns.
    if(!UHelper.isNetworkAvailable(this)){
    findViewById(R.id.net_error).setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Requests channels for the CityID stored in shared preferences (0 if unset) and channel code
   * "HBA". Only state 1 changes the list; any other state or a failure leaves it as it was.
   */
  private void getMessage() {
    RFRequestParams params = RequestParamsBuilder
        .buildRequestParams(this);
    params.put("CityID", ClientApp.getMsp().getInt("CityID", 0));
    params.put("ChannelCode", "HBA");
    mHttpClient.get(this, RUrl.ADD_SERVICE_MSG, params,
        new RequestCallBack(this) {

          @Override
          public void onStart(String uri) {
          }

          @Override
          public void onSuccess(int statusCode, Header[] headers,
              JsonUtils response) {
            if (response.getState() == 1) {
              JSONArray JA = response.getJSONArray("Data");
              int len = JA.length();
              // Clearing before refilling keeps both lists the same length. Without it, a reload
              // from netState would append duplicate rows.
              mList.clear();
              mData.clear();// 每行的数量随列表重新开始
              for(int i = 0;i<len;i++)
              {
            	Map<String, String> map = new HashMap<String, String>();
       		  	map.put("list_item_inputvalue", "0");
       		  	mData.add(map);
              	BaoJieDetail bjd = new BaoJieDetail();
                JSONObject jo = JA.optJSONObject(i);
                bjd.setChannelCode(jo.optString("ChannelCode"));
                bjd.setChannelID(jo.optInt("ChannelID"));
                bjd.setChannelName(jo.optString("ChannelName"));
                // optInt yields 0 when Price is missing or not numeric.
                bjd.setPrice(jo.optInt("Price"));
                bjd.setTimeDuration(jo.optString("TimeDuration"));
                bjd.setUnit(jo.optString("Unit"));
                bjd.setImage(jo.optString("Image"));                                                              
                mList.add(bjd);                                            
               
              }
              System.out.println();
              // Each load creates a fresh adapter, and the count maps are handed over after it is
              // attached.
              mAdapter = new AddServiceAdapter(AddServiceActivity3.this, mList);
              mListView.setAdapter(mAdapter);         
              mAdapter.setData(mData);
              
            }
          }

          @Override
          public void onFailure(int statusCode, Header[] headers,
              String response, Throwable error) {
            System.out.println();
          }
        });

  }

  private void initViews() {
    mRight = (ImageView) findViewById(R.id.iv_other_right);
    mBack = (ImageButton) findViewById(R.id.ib_getback);
    mTitle = (TextView) findViewById(R.id.tv_title);
    mTitle.setText("冰箱类型及数量");
    mServiceType = (TextView) findViewById(R.id.tv_choose_type);
    mServiceType.setText("请选择清洗类型及数量");

    mSaoMa = (TextView) findViewById(R.id.tv_qusaoma);
    mEnsureChoose = (TextView) findViewById(R.id.tv_ensure_choose);
    mListView = (ListView) findViewById(R.id.lv_show_service);
    mListView.setEnabled(false);
    mSaoMa.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(AddServiceActivity3.this, MipcaActivityCapture.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, SCANNING_REQUEST_CODE);
      }
    });
    mEnsureChoose.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        sendOrNot();
      }
    });
    mRight.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        new ShowPopupWindow(AddServiceActivity3.this, mRight, 99);
      }
    });
    mBack.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * Collects each checked row's channel code and count, skipping checked rows whose count is 0.
   * Example: row 0 checked with "2", row 1 unchecked with "5", row 2 checked with "0": allnumber
   * is 2, one bean is kept, and strCode becomes "<code of row 0>-2|".
   */
  protected void sendOrNot() {
    sendbean = new ArrayList<SendChooseBean>();
	allnumber = 0;
	map = AddServiceAdapter.getIsSelected();
	Set<Integer> keySet = map.keySet();
	for (Integer integer : keySet) {
	  int i = integer;
	  if (map.get(integer).booleanValue() == true) {
		final	SendChooseBean bean = new SendChooseBean();
		String channelCode = mList.get(i).getChannelCode();
		Map<String, String> mapgift = mData.get(i);
		bean.setChannelCode(channelCode);
		// Throws NumberFormatException if the stored text is not an integer.
		bean.setNumber(Integer.parseInt(mapgift.get("list_item_inputvalue")));
		number = Integer.parseInt(mapgift.get("list_item_inputvalue"));
		allnumber = allnumber + number;
		if (bean.getNumber() != 0) {
		  sendbean.add(bean);
		}
	  }

	}
	AddServiceAdapter.getIsSelected().get("");
	// With nothing checked, or only zero counts, a toast is shown and nothing is sent.
	if (allnumber > 0) {
	  // Builds "code-count|code-count|..."; the trailing '|' is cut off in sendChoose
	  String strCode = "";
	  for (int i = 0; i < sendbean.size(); i++) {
		String oneStr = null;
		oneStr = sendbean.get(i).getChannelCode() + "-"
			+ sendbean.get(i).getNumber() + "|";
		strCode += oneStr;
	  }
	  sendChoose(strCode);
	} else {
	  UHelper.showToast(AddServiceActivity3.this, "请添加送礼数量");
	}
  }

  private void sendChoose(String strCode) {
    RFRequestParams params = RequestParamsBuilder
        .buildRequestParams(this);
    params.put("OrderID", mOrderID);
    // Drops the trailing '|'. strCode is never empty here, because allnumber > 0 means at least
    // one bean with a non-zero count was added.
    params.put("strChannelCode", strCode.substring(0, strCode.length()-1));
    mHttpClient.get(this, RUrl.ENSURE_ADD_SERVICE_MSG, params,
        new RequestCallBack(this) {

          @Override
          public void onStart(String uri) {
          }

          @Override
          public void onSuccess(int statusCode, Header[] headers,
              JsonUtils response) {
            if (response.getState() == 1) {
              UHelper.showToast(AddServiceActivity3.this, "提交成功");
              // Result code 1111 tells the caller the submission succeeded. On any other state the
              // activity stays open with no message.
              setResult(1111);
              finish();
            }
          }

          @Override
          public void onFailure(int statusCode, Header[] headers,
              String response, Throwable error) {
            System.out.println();
            UHelper.showToast(AddServiceActivity3.this,"提交失败");
          }
        });

  }
 
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Cancelled results are ignored before the request code is checked.
	if(resultCode!=Activity.RESULT_CANCELED){
	switch (requestCode) {
	case SCANNING_REQUEST_CODE:
		if (resultCode == Activity.RESULT_OK) {
			//提醒对话框
			int number = data.getExtras().getString("result").split("\\|").length;
			if (number == 2) {
				new showPopup(this, data.getExtras().getString("result"));
			} else {
				UHelper.showToast(AddServiceActivity3.this, "没有此产品");
			}
		}
		break;
	}
	}
  }
 
  /**
   * Full-screen, focusable popup with a fade-in, shown centred in the window that holds mSaoMa.
   * Part 1 of the scan result is its title and part 0 is the code it sends.
   */
  public class showPopup extends PopupWindow {	 
	  public showPopup(final Context mContext, final String result) {
		View view = View.inflate(mContext, R.layout.add_server_pop, null);
		  //设置动画
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_ins);
			view.startAnimation(animation);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// A fully transparent background, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00);
		setBackgroundDrawable(dw);
		setOutsideTouchable(true);
		setContentView(view);
		// 设置弹窗出现的位置
		showAtLocation(mSaoMa, Gravity.CENTER, 0, 0);
		// Dismiss when a tap is released below the top of the popup content
		view.setOnTouchListener(new OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        // The popup content's top edge relative to its parent, compared with the touch y
		        // in the root view's coordinates.
		        int height = v.findViewById(R.id.ll_popup2).getTop();
		        int y = (int) event.getY();
		            if (event.getAction() == MotionEvent.ACTION_UP) {   
		                if (y>height) {	                   
		                dismiss();	                   
		                }
		            }			            
		        // Every touch on the root view is consumed, whether or not it dismisses.
		        return true;
		    }
		});
		// Applies the focus and touch settings to the popup, which is already showing.
		update();
		
		TextView mTitleText = (TextView) view.findViewById(R.id.tv_add_title);
		TextView mDetailText = (TextView) view.findViewById(R.id.tv_add_detail);
		TextView mCancelText = (TextView) view.findViewById(R.id.tv_add_cancel);
		TextView mEnsureText = (TextView) view.findViewById(R.id.tv_add_ensure);
		mTitleText.setText(result.split("\\|")[1]);
		mCancelText.setOnClickListener(new OnClickListener() {

		  @Override
		  public void onClick(View v) {
			dismiss();
		  }
		});
		mEnsureText.setOnClickListener(new OnClickListener() {
		  
		  @Override
		  public void onClick(View v) {
			// Index 0 is the product code. The popup is dismissed right after the request is
			// started.
			String productCode = result.split("\\|")[0];
			// 调用接口
			 sendEnsureResultToServer(productCode);
			dismiss();
		  }
		});
	  }
	}
  
  /**
   * Sends the scanned product code for this order.
   */
  private void sendEnsureResultToServer(String result) {
    // Sends the order id and scanned product code. On state 1 it shows a toast and finishes
    // without setResult, so the caller gets RESULT_CANCELED. On other states or a failure nothing
    // visible happens.
    RFRequestParams params = RequestParamsBuilder
            .buildRequestParams(this);
        params.put("OrdeID", mOrderID);
        params.put("ProductCode", result);
        mHttpClient.get(this, "http://203.0.113.10/api/Product/GetProductByCode", params,
            new RequestCallBack(this) {

              @Override
              public void onStart(String uri) {
              }

              @Override
              public void onSuccess(int statusCode, Header[] headers,
                  JsonUtils response) {
                if (response.getState() == 1) {
                  UHelper.showToast(AddServiceActivity3.this, "扫码成功");
                  finish();
                }
              }

              @Override
              public void onFailure(int statusCode, Header[] headers,
                  String response, Throwable error) {
                System.out.println();
              }
            });
  }

  @Override
  protected void onDestroy() {
    // Unregisters so Subject no longer calls this finished activity.
    Subject.getInstance().remove(this);
    Subject.getInstance().removeNetListener(this);
    super.onDestroy();
  }
  @Override
	public void netState(int flag) {
		// Flag 0 shows the offline banner, and flag 1 hides it and reloads the channel list. Any
		// other value is ignored.
		if (flag == 0) {
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		} else if (flag == 1) {
			findViewById(R.id.net_error).setVisibility(View.GONE);
			getMessage();
		}
	}
}
