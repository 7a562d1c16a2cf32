/*
 * Builds a daily home-contact report for the selected kids from meal, water, sleep and toilet
 * spinners, temperature, mood, message and an optional voice recording. After confirmation, a
 * recording is uploaded through AudioUploader and the report is submitted from onAudioUploaded;
 * without one it is submitted at once with an empty resource. Each submit is first written to
 * WorkDao as a Work, whose outcome HomeContactCallback or the upload-failure path records and
 * broadcasts. Kids come from the fragment arguments, and KidService refreshes them through
 * KidsLoadCallback at most daily unless forced.
 */
package com.telterio.destagon.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ag.api.KidService;
import com.ag.api.WorkApi;
import com.ag.cache.TimeCache;
import com.ag.cache.UserCache;
import com.ag.cache.db.dao.KidListDao;
import com.ag.cache.db.dao.WorkDao;
import com.ag.common.constant.Actions;
import com.ag.common.upload.AudioUploader;
import com.ag.common.util.AudioManager;
import com.ag.common.util.JsonUtil;
import com.ag.common.util.KeyboardUtil;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.RecordCallback;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.User;
import com.ag.server.kg.model.Work;
import com.telterio.destagon.adapter.KidSelectAdapter;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.util.DateUtils;
import com.telterio.destagon.widget.ConfirmDialog;
import com.telterio.destagon.widget.HorizontalListView;
import com.telterio.destagon.widget.PopWindowRecord;
import com.tomatotown.app.teacher.R;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家园联系 
 */
public class HomeContactFragment extends BaseFragment implements View.OnClickListener,  RecordCallback {
	/** 早餐下拉 */
	private Spinner breakfastSpinner;
	/** 早餐加餐下拉 */
	private Spinner breakfastAddSpinner;
	/** 中餐下拉 */
	private Spinner lunchSpinner;
	/** 中餐加餐下拉 */
	private Spinner lunchAddSpinner;
	/** 晚餐下拉 */
	private Spinner supperSpinner;
	/** 喝水下拉 */
	private Spinner waterSpinner;
	/** 睡眠下拉 */
	private Spinner sleepSpinner;
	/** 大便下拉 */
	private Spinner fecesSpinner;
	/** 小便下拉 */
	private Spinner pissSpinner;
	/** 体温输入框 */
	private EditText temperatureEdit;
	/** 情绪输入框 */
	private EditText moodEdit;
	/** 留言 */
	private EditText messageEdit;
	/** 键盘输入 */
	ImageView keyboardModeButton;
	/** 语音输入 */
	ImageView voiceModeButton;
	/** 按住说话 按钮*/
	Button holdToTalkButton;
	/** 输入layout */
	View editLayout;
	/** audio大layout */
	View audioLayout;
	/** 播放audio */	
	private ImageView audioImage;
	/** 用来打开小孩选择页 */
	private Button kidListButton;
	/** 选择的小孩列表适配器 */
	KidSelectAdapter kidsAdapter;
	/**
	 * The Work saved by the latest submit. saveWork replaces it, and HomeContactCallback updates
	 * and broadcasts it when the request finishes.
	 */
	Work work;
	/**
	 * The kids the report goes to. The same list is given to kidsAdapter and passed as selectKids
	 * to the kid chooser, and markKidsSent empties it after every submit.
	 */
	ArrayList<Kid> kids;
	/** 登陆用户*/
	User user;
	PopWindowRecord recordWindow;
	boolean isRecording = false;
	/** 录音文件名 */
	String audioName = "";
	/** 录音模式 */
	int recordMode;
	/** 音频长度 */
	TextView audioLengthText;
	/** 滚动 */
	ScrollView scrollView;
	
	/**
	 * Toggles between text entry and the hold-to-talk button. Both modes hide the recorded-audio
	 * row, and any other id leaves the views unchanged.
	 */
	private void switchInputMode(int mode) {
		switch (mode) {
		case R.id.btn_mode_keyboard:
			keyboardModeButton.setVisibility(View.GONE);
			voiceModeButton.setVisibility(View.VISIBLE);
			holdToTalkButton.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
			audioLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_mode_voice:
			keyboardModeButton.setVisibility(View.VISIBLE);
			voiceModeButton.setVisibility(View.GONE);
			holdToTalkButton.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
			audioLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	private void initViews(View v) {
		keyboardModeButton = (ImageView) v.findViewById(R.id.btn_mode_keyboard);
		voiceModeButton = (ImageView)v.findViewById(R.id.btn_mode_voice);
		holdToTalkButton = (Button)v.findViewById(R.id.btn_hold_to_talk);
		editLayout = v.findViewById(R.id.layout_edit);
		audioLayout = v.findViewById(R.id.audio);
		audioImage = (ImageView) v.findViewById(R.id.image_audio);
		audioLengthText = (TextView) v.findViewById(R.id.audio_lenght);
		
		v.findViewById(R.id.del_audio).setOnClickListener(this);
		audioImage.setOnClickListener(this);
		keyboardModeButton.setOnClickListener(this);
		voiceModeButton.setOnClickListener(this);
		holdToTalkButton.setOnClickListener(this);
		scrollView = (ScrollView) v.findViewById(R.id.scrollview);
		Resources res = getResources();
		
		HorizontalListView showSelect =  (HorizontalListView)v.findViewById(R.id.show_select);  
		
		kidListButton = (Button) v.findViewById(R.id.kid_list);
		kidListButton.setOnClickListener(this);
		
		breakfastSpinner = (Spinner) v.findViewById(R.id.sp_breakfast);
		setupSpinner(breakfastSpinner, res.getStringArray(R.array.hc_food));
		breakfastAddSpinner = (Spinner) v.findViewById(R.id.sp_breakfast_add);
		setupSpinner(breakfastAddSpinner, res.getStringArray(R.array.hc_food_late));
		lunchSpinner = (Spinner) v.findViewById(R.id.sp_lunch);
		setupSpinner(lunchSpinner, res.getStringArray(R.array.hc_food));
		lunchAddSpinner = (Spinner) v.findViewById(R.id.sp_lunch_add);
		setupSpinner(lunchAddSpinner, res.getStringArray(R.array.hc_food_late));
		supperSpinner = (Spinner) v.findViewById(R.id.sp_supper);
		setupSpinner(supperSpinner, res.getStringArray(R.array.hc_food_late));
		waterSpinner = (Spinner) v.findViewById(R.id.sp_water);
		setupSpinner(waterSpinner, res.getStringArray(R.array.hc_water));
		sleepSpinner = (Spinner) v.findViewById(R.id.sp_sleep);
		setupSpinner(sleepSpinner, res.getStringArray(R.array.hc_sleep));
		fecesSpinner = (Spinner) v.findViewById(R.id.sp_feces);
		setupSpinner(fecesSpinner, res.getStringArray(R.array.hc_feces));
		pissSpinner = (Spinner) v.findViewById(R.id.sp_piss);
		setupSpinner(pissSpinner, res.getStringArray(R.array.hc_feces));
		
		temperatureEdit = (EditText) v.findViewById(R.id.animal_heat);
		moodEdit = (EditText) v.findViewById(R.id.mood);
		messageEdit = (EditText) v.findViewById(R.id.teacher_message);
		
		holdToTalkButton.setOnTouchListener(new HoldToTalkListener(this));
		v.findViewById(R.id.send).setOnClickListener(this);
		
		// A selectKids argument seeds the list. Without arguments, or with no such entry, the form
		// starts with no kids.
		if(getArguments() != null) {
			kids = (ArrayList<Kid>) (getArguments().getSerializable("selectKids") != null ? getArguments().getSerializable("selectKids") : new ArrayList<Kid>()); 
		} else {
			kids = new ArrayList<Kid>();
		}
		
		kidsAdapter = new KidSelectAdapter(activity, kids);
		showSelect.setAdapter(kidsAdapter);
		
		// kidsAdapter must exist before this call, since KidsLoadCallback reads it when the load
		// completes.
		loadKids(false);
	}

	/**
	 * Every spinner uses the same item and drop-down layouts; only the string array differs.
	 */
	private void setupSpinner(Spinner spinner, String[] initValue) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.item_spinner_text, initValue);
		adapter.setDropDownViewResource(R.layout.item_spinner_down);
		spinner.setAdapter(adapter);
	}

	/**
	 * Seven icons for voice levels 0 to 6, indexed by the message's what value.
	 */
	final int[] voiceLevelIcons = new int[] { 
			R.drawable.ic_input_tras_0,
			R.drawable.ic_input_tras_1, R.drawable.ic_input_tras_2,
			R.drawable.ic_input_tras_3, R.drawable.ic_input_tras_4,
			R.drawable.ic_input_tras_5, R.drawable.ic_input_tras_6 };
	
    final Handler voiceLevelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A level of 7 or more has no icon and is dropped instead of indexing past the array.
            if (voiceLevelIcons == null || msg.what >= voiceLevelIcons.length)
                return;
            recordWindow.setVoiceLevel(voiceLevelIcons[msg.what]);
        }
    };
    

	/**
	 * Called by the uploader when a recording upload ends. A key in the response overrides the one
	 * passed in. The report goes out through submitHomeContact only when info.b() returns true and
	 * the key is non-empty. Otherwise the report is stored as a failed Work whose resource is the
	 * local recording name, the change is broadcast, and the form is reset.
	 */
	final void onAudioUploaded(String key, com.b.a.a.g info, JSONObject response) {
		if (activity == null)
			return;
		
		if (response != null && response.has("key")) {
			try {
				key = response.getString("key");
			} catch (JSONException e) {
				// An unreadable key in the response leaves the passed-in key in use.
				e.printStackTrace();
			}
		}
		
		if (info.b() && !TextUtils.isEmpty(key)) {
			submitHomeContact(key);
		} else {
			// No HomeContactCallback is created on this path, so the dialog shown before the
			// upload is closed here.
			LoadingDialog.dismiss();
			saveWork(buildParams(audioName), Work.STATUS_FAIL);
			activity.sendBroadcast(new Intent(Actions.WORK_STATUS_CHANGED).putExtra("work", work));
			resetForm();

			ToastUtil.show(activity, R.string.offline_work_send_hint);
		}
	}

	/**
	 * Order matters: buildParams and saveWork read the kids and form fields, and the
	 * HomeContactCallback constructor reads audioName, all before resetForm clears them.
	 */
	private void submitHomeContact(String key) {
		Map<String, String> params = buildParams(key);
		saveWork(params, Work.STATUS_ING);
		WorkApi.submit(activity, params, new HomeContactCallback(this));
		resetForm();
	}
	
	/**
	 * Records one submit as a Work row. desc lists each kid name followed by a comma, then the
	 * send and home-contact strings; for example, kids A and B give "A,B," plus those strings. The
	 * id returned by WorkDao.save is kept so the callback can delete or update this row.
	 */
	private void saveWork(Map<String, String> params, int status) {
		StringBuilder desc = new StringBuilder();
		for (Kid kid : kids) {
			desc.append(kid.name).append(",");
		}
		desc.append(getString(R.string.hc_send) + getString(R.string.home_contact));
		work = new Work();
		work.createTime = System.currentTimeMillis();
		work.desc = desc.toString();
		work.requestParam = JsonUtil.toJson(params);
		work.type = Work.TYPE_HOMECONTACTS;
		work.status = status;
		work.id = new WorkDao(activity).save(work);//保存后得到记录ID
	}

	/**
	 * 根据表单内容构建家园联系的提交参数
	 * @param key 录音资源的key，没有录音时为空
	 */
	private Map<String, String> buildParams(String key) {
		StringBuilder sb = new StringBuilder();
		// Ends with a comma, e.g. ids 5 and 7 become "5,7,".
		StringBuilder kidsIds=new StringBuilder();
		for (Kid kid : kids) {
			kidsIds.append(kid.id).append(",");
		}
		sb.append(getString(R.string.hc_breakfast_send)).append("").append(breakfastSpinner.getSelectedItem().toString()).append("; ");
		// The extra-meal and supper choices are left out when 无 is selected; breakfast, lunch,
		// water, sleep, feces and piss always appear.
		if (!breakfastAddSpinner.getSelectedItem().toString().equals("无")) {
			sb.append(getString(R.string.hc_breakfast_add)).append("").append(breakfastAddSpinner.getSelectedItem().toString()).append("; ");
		}
		sb.append(getString(R.string.hc_lunch_send)).append("").append(lunchSpinner.getSelectedItem().toString()).append("; ");
		if (!lunchAddSpinner.getSelectedItem().toString().equals("无")) {
			sb.append(getString(R.string.hc_lunch_add)).append("").append(lunchAddSpinner.getSelectedItem().toString()).append("; ");
		}
		if (!supperSpinner.getSelectedItem().toString().equals("无")) {
			sb.append(getString(R.string.hc_supper_send)).append("").append(supperSpinner.getSelectedItem().toString()).append("; ");
		}
		sb.append(getString(R.string.hc_water)).append("").append(waterSpinner.getSelectedItem().toString()).append("; ");
		sb.append(getString(R.string.hc_sleep)).append("").append(sleepSpinner.getSelectedItem().toString()).append("; ");
		sb.append(getString(R.string.hc_feces_send)).append("").append(fecesSpinner.getSelectedItem().toString()).append("; ");
		sb.append(getString(R.string.hc_piss_send)).append("").append(pissSpinner.getSelectedItem().toString()).append("; ");
		// Temperature, mood and message are added only when non-empty, and temperature gets a ℃
		// unit.
		if(!temperatureEdit.getText().toString().equals("")) {
			sb.append(getString(R.string.hc_animal_heat)).append("").append(temperatureEdit.getText().toString()).append("℃; ");
		}
		if(!moodEdit.getText().toString().equals("")) {
			sb.append(getString(R.string.hc_mood)).append("").append(moodEdit.getText().toString()).append("; ");
		}
		if(!messageEdit.getText().toString().equals("")) {
			sb.append(getString(R.string.hc_teacher_message)).append("").append(messageEdit.getText().toString()).append("; ");
		}
		Map<String, String> params = new HashMap<String, String>();
		// Each segment ends with "; ", so dropping the last two characters removes the final
		// separator: "A x; B y; " becomes "A x; B y". Breakfast is always appended, so sb is never
		// empty here.
		params.put("content", sb.length() > 0 ? sb.substring(0, sb.length() - 2).toString() : "");
		params.put("createrId", UserCache.getUserId(activity) + "");
		params.put("kid_id", kidsIds.toString());
		// Empty when there is no recording, the upload key on success, or the local file name when
		// a failed upload is recorded.
		params.put("resource", key);
		// Whatever the audio length label shows, e.g. MAX_SECONDS after a timed-out recording.
		params.put("length", audioLengthText.getText().toString());
		return params;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// user must be set before initViews, because loadKids reads user.selectGroupId.
		user = UserCache.getUser(activity);
		View v = inflater.inflate(R.layout.home_contact_fragment, null);
		initViews(v);
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
		return v;
	}

	/**
	 * 更新点击send按钮时，更新小孩列表所要发送家园联系本小孩的发送时间
	 */
	private void markKidsSent(boolean save){
		// Stamps every selected kid with a send time and stores the list for the current group. It
		// then empties kids, so the next report starts with no selection.
		for (Kid kid : kids) {
			kid.lastSendTime = System.currentTimeMillis();
		}
		new KidListDao(activity).saveKids(user.selectGroupId, kids, false);//更新小孩的发送时间
		kids.clear();
	}
	
	/**
	 * Called when a recording runs past the allowed time. Confirming keeps the recording and shows
	 * it with MAX_SECONDS as its length; cancelling deletes the file.
	 */
	@Override
	public void onRecordTimeout() {
		if (recordWindow != null && recordWindow.isShowing()) {
			recordWindow.dismiss();
		}
		
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMessage(R.string.hc_record_time_out);
		dialog.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				voiceModeButton.setVisibility(View.GONE);
				keyboardModeButton.setVisibility(View.GONE);
				holdToTalkButton.setVisibility(View.GONE);
				audioLayout.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.GONE);
				audioLengthText.setText(String.valueOf(AudioManager.MAX_SECONDS));
				
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File file = new File(com.nostra13.universalimageloader.b.f.d(getActivity()), audioName);
				if(file.exists()) {
					file.delete();//取消时删除录音文件
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Replaces the contents of the existing kids list rather than the reference, so code holding
	 * that list sees the new selection; null is ignored.
	 */
	public void updateKids(ArrayList<Kid> kids) {
		if (kids != null) {
			this.kids.clear();
			this.kids.addAll(kids);
			kidsAdapter.setKids(kids);
		}
	}
	
	/**
	 * 加载小孩
	 */
	public void loadKids(boolean isForce) {
		List<Kid> cachedKids = new KidListDao(activity).getKids(user.selectGroupId);
		// A server load runs when the last load was on another day, when the group's cache is null
		// or empty, or when isForce is set; otherwise nothing happens.
		if (DateUtils.isDifferentDay(TimeCache.getTime(activity, "kids"), System.currentTimeMillis()) || cachedKids == null || cachedKids.size() == 0 || isForce) {
			LoadingDialog.show(activity);
			try {
				// The request starts from today's day start.
				KidService.getKids(activity, user.selectGroupId, DateUtils.getDayStart(System.currentTimeMillis()), 1L, new KidsLoadCallback(this));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** The temperature typed, or 0, which the range check refuses, when it is no number. */
	private double temperature() {
		try {
			return Double.parseDouble(temperatureEdit.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Deletes the recorded file and forgets it. */
	void deleteRecording() {
		// Leaves audioName "", so a later send goes without audio.
		new File(com.nostra13.universalimageloader.b.f.d(activity), audioName).delete();
		audioName = "";
	}

	/**
	 * 重置FORM
	 */
	public void resetForm() {
		// Every spinner returns to its first option, and temperature to 36.5, which lies inside
		// the 34 to 42 range the send check accepts.
		breakfastSpinner.setSelection(0);
		breakfastAddSpinner.setSelection(0);
		lunchSpinner.setSelection(0);
		lunchAddSpinner.setSelection(0);
		supperSpinner.setSelection(0);
		waterSpinner.setSelection(0);
		sleepSpinner.setSelection(0);
		fecesSpinner.setSelection(0);
		pissSpinner.setSelection(0);
		
		moodEdit.setText("");
		messageEdit.setText("");
		temperatureEdit.setText("36.5");
		audioName = "";
		
		switchInputMode(R.id.btn_mode_keyboard);
		// This also empties kids, so it must stay after anything that reads them; setKids below
		// then shows the empty selection.
		markKidsSent(true);//更新小孩发送时间更新
		kidsAdapter.setKids(kids);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			// Checks run in order: at least one kid, then a temperature from 34 to 42 inclusive.
			// For example, 42 passes, while 42.1 or an empty box shows the temperature error.
			if (kids.size() == 0) {
				ToastUtil.show(activity, R.string.hc_pleace_select_send_kid);
			}else if(TextUtils.isEmpty(temperatureEdit.getText()) || temperature() < 34 || temperature() > 42){
				ToastUtil.show(activity, R.string.hc_animal_heat_error);
			}else {
				StringBuilder names = new StringBuilder();
				for (Kid kid : kids) {
					names.append(kid.name+", ");
				}
				final ConfirmDialog dialog = new ConfirmDialog(activity);
				// Names are joined with ", " and the last two characters are cut, so kids A and B
				// give "A, B".
				dialog.setMessage(getString(R.string.hc_if_to)+names.toString().substring(0, names.toString().length()-2)+getString(R.string.hc_send_message));
				dialog.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File file = null;
						// The upload path is taken only when audioName is set and its file still
						// exists; otherwise the text is sent with an empty resource.
						if (!TextUtils.isEmpty(audioName)) {
							file = new File(com.nostra13.universalimageloader.b.f.d(getActivity()), audioName);
						}
						if (file != null && file.exists()) {
							LoadingDialog.show(activity);
							new AudioUploader(getActivity(), new com.b.a.b.f() {
								@Override
								public void complete(String key, com.b.a.a.g info, JSONObject response) {
									onAudioUploaded(key,info,response);
								}
							}).upload(file.getAbsolutePath());
									
						}else{
							//没有录音文件，只发送文字内容
							submitHomeContact("");
						}
					}
				});
				dialog.setNegativeButton(R.string.cancel, null);
				dialog.show();
			}
			break;
		case R.id.kid_list:
			Bundle args = new Bundle();
			args.putSerializable("selectKids", kids);
			((BundleCallback)activity).onPageArguments(args, 301, false, false);
			break;
		case R.id.btn_mode_voice:
			KeyboardUtil.hideKeyboard(getActivity(), messageEdit);
			switchInputMode(v.getId());
			break;
		case R.id.btn_mode_keyboard:
			KeyboardUtil.showKeyboard(getActivity(), messageEdit);
			switchInputMode(v.getId());
			break;
		case R.id.image_audio:
			AudioManager.getInstance().play(getActivity(), audioName, audioImage, AudioManager.TYPE_RECORD_FILE);
			break;
		case R.id.del_audio:
			// Playback stops before the file is deleted, and the form returns to voice mode so a
			// new recording can be made.
			AudioManager.getInstance().stop();
			deleteRecording();
			switchInputMode(R.id.btn_mode_voice);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered here and cleared in onPause, so recording events such as onRecordTimeout
		// reach only a resumed fragment.
		AudioManager.getInstance().setCallback(this);
	}

	/** 页面暂停时取消录音回调并停止播放 */
    @Override
    public void onPause() {
        AudioManager.getInstance().setCallback(null);
        AudioManager.getInstance().stop();
        super.onPause();
    }
}
