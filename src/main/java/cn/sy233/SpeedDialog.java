/*
 * Shows and changes the game speed kept by SpeedManager. Minus and plus step the stored speed, and
 * a third button starts or pauses it. SpeedManager is initialised in onCreate so that initViews
 * can read the speed and running state when the view is built. Every change is written back
 * through SpeedManager, and the label is updated to match.
 */
package cn.sy233;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.sy233.sdk.usercenter.controller.SpeedManager;

public class SpeedDialog extends BaseDialogFragment implements View.OnClickListener {

	public static SpeedDialog newInstance() {
		SpeedDialog speedDialog = new SpeedDialog();
		speedDialog.setArguments(new Bundle());
		return speedDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, which reads the current speed through SpeedManager.
		SpeedManager.init(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				ResourceUtil.getLayoutId(getActivity(),
						"sy233dialog_speed"), null);
		initContentView(view);
		setTitle("游戏加速");
		initViews();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
	}
	private Button subButton;
	private Button addButton;
	private Button stopButton;
	private TextView speedText;
	private void initViews() {
		subButton = (Button) findViewByName("sy233bt_sub");
		addButton=(Button) findViewByName("sy233bt_add");
		stopButton=(Button) findViewByName("sy233bt_stop");
		speedText=(TextView) findViewByName("sy233tv_speed");
		addButton.setOnClickListener(this);
		subButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		speedText.setText("x"+ SpeedManager.getSpeed(activity));
		updateStopButton();
	}
	/**
	 * The label follows isRunning, so onClick refreshes it after each start or pause.
	 */
	private void updateStopButton(){
		stopButton.setText(SpeedManager.isRunning()?"暂停":"启动");
	}
	@Override
	public String getDialogTag() {
		return "SpeedDialog";
	}

	@Override
	public void onClick(View view) {
		int id=view.getId();
		if(id==getResIdentifier("sy233bt_sub")){
			changeSpeed(false);
		}else if(id==getResIdentifier("sy233bt_add")){
			changeSpeed(true);
		}else if(id==getResIdentifier("sy233bt_stop")){
			if(SpeedManager.isRunning()){
				SpeedManager.pause(activity);
			}else{
				SpeedManager.start(activity);
			}
			updateStopButton();
		}
	}
	// Speed is kept within 1..10.
	private void changeSpeed(boolean add){
		// An add sets currentSpeed + 1 when that is below MAX_SPEED and MAX_SPEED otherwise. A
		// subtract steps down by one but never below 1, so speed 1 stays 1 and speed 4 becomes 3.
		int currentSpeed= SpeedManager.getSpeed(activity);
		int speedToSet=SpeedManager.MAX_SPEED;
		if(add){
			if((currentSpeed+1)<SpeedManager.MAX_SPEED){
				speedToSet=currentSpeed+1;
			}
		}else{
			speedToSet=currentSpeed-1;
			if(speedToSet<=1){
				speedToSet=1;
			}
		}
		SpeedManager.setSpeed(activity, speedToSet);
		// The label shows the value just set rather than reading it back from SpeedManager.
		speedText.setText("x"+speedToSet);
	}
}
