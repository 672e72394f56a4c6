/*
 * Binds the messages of one Easemob conversation to a chat list, one inflated item_chat row per
 * message, showing a text, image or voice section on the received (left, "r") or sent ("s") side.
 * getView reuses rows through HoldView, hides the time label when it repeats the one above, and
 * hands off by message type to setTxtView, setImageView or setVoiceView. Voice rows get a
 * VoiceClick that plays the clip through the shared Music instance and animates its icon, with
 * voiceList and curVoice used to cancel other animations. Received clips newer than the stored
 * initTime and still in needPlayUrl are tracked in needPlayList as unread. When Music reports a
 * clip finished, the completion listener plays the first unread clip at a later position.
 */
package com.melnenex.contral.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.activity.PhotoActivity;
import com.melnenex.contral.activity.PopItem;
import com.melnenex.contral.activity.UserInfoActivity;
import com.melnenex.domain.NeedPlayItem;
import com.melnenex.domain.NeedPlayList;
import com.melnenex.media.Music;
import com.melnenex.util.DateUtil;
import com.melnenex.util.FileUtil;
import com.melnenex.util.ImageUtil;
import com.melnenex.util.SmileUtils;
import com.melnenex.util.ValidateUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter{
	
	private Context context;
	
	private PopItem popItem;
	
	private LayoutInflater inflater;
	
	private EMConversation conversation;

	private ClipboardManager clip;
	
	/**
	 * Clips whose animation was started by play; play adds them, and cancel and onlycancel remove
	 * them.
	 */
	private List<VoiceClick> voiceList;

	/**
	 * Last VoiceClick whose play ran; cancel falls back to resetting it when its own handler has
	 * not been created.
	 */
	private VoiceClick curVoice;
	
	/**
	 * Local paths of received clips already seen, shared with the caller's list.
	 */
	private List<String> voiceUrl;
	/**
	 * Unread clips paired with their dot view, VoiceClick and row position; the completion
	 * listener searches it for the next clip to play.
	 */
	private NeedPlayList needPlayList;
	/**
	 * Paths of clips not yet played, shared with the caller; play removes a path once the clip is
	 * played.
	 */
	private List<String> needPlayUrl;
	/**
	 * Formatted time of the previous message, recomputed on every getView.
	 */
	private String preTime;
	
	/**
	 * Only received voice messages sent after this moment can be marked unread.
	 */
	private Timestamp initTime;
	
	public ChatAdapter(Context context, String userkey, List<String> voiceUrl, List<String> needPlayUrl){
		inflater = LayoutInflater.from(context);
		conversation = EMChatManager.getInstance().getConversation(userkey);
		preTime = "";
		this.context = context;
		popItem = new PopItem(context);
		clip = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		voiceList = new ArrayList<>();
		needPlayList = new NeedPlayList();
		this.voiceUrl = voiceUrl;
		initTime = (Timestamp) FileUtil.get("initTime", context);
		this.needPlayUrl = needPlayUrl;
		// When a clip finishes, the completion listener resets the animations of the clips in
		// voiceList and then continues with the next unread clip.
		Music.getInstance().setOnCompleteListener(new Music.OnCompleteListener() {
			
			@Override
			public void onCom(String url, int position) {
				for(int i = 0;i<voiceList.size();i++){
					voiceList.get(i).cancel();
				}
				// Takes the first item, in needPlayList order, whose position is after the
				// finished one: if position 4 finished and the items sit at 2, 6 and 9, the clip
				// at 6 plays.
				if(ValidateUtil.isValid(needPlayList)){
					for(NeedPlayItem npi:needPlayList.getNeedPlayItems()){
						if(npi.getPosition()>position){
							npi.getVoiceClick().play();
							break;
						}
					}
				}
			}
		});
	}
	
	@Override
	public int getCount() {
		// Counts only the messages the conversation has loaded into memory, so positions index
		// that loaded window.
		return conversation.getMsgCount();
	}

	@Override
	public EMMessage getItem(int position) {
		return conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Page size for loadMore.
	 */
	private final int size = 20;//一次加载的数目
	
	/**
	 * Uses the oldest loaded message as the anchor to load up to 20 earlier messages, then redraws
	 * so the rows shift down.
	 */
	public void loadMore(boolean isGroup){//是否群聊
		if(getItem(0)==null){
			return;
		}
		if(isGroup){
			conversation.loadMoreGroupMsgFromDB(getItem(0).getMsgId(), size);
		}else{
			conversation.loadMoreMsgFromDB(getItem(0).getMsgId(), size);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView = null;
		EMMessage emMessage = getItem(position);
		
		String time = null;
		// Inflates and caches the view lookups only for a new row; recycled rows reuse their
		// HoldView from the tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_chat, null);
			holdView = new HoldView(convertView);
			convertView.setTag(holdView);
		}else{
			holdView = (HoldView)convertView.getTag();
		}
		
		// The time label is hidden when its text equals the label of the message above.
		preTime = position == 0 ? "" : DateUtil.getInstance().getTime(getItem(position - 1).getMsgTime());
		time = DateUtil.getInstance().getTime(emMessage.getMsgTime());
		holdView.time.setText(time);
		if(time.equals(preTime)){
			holdView.time.setVisibility(View.GONE);
		}
		else{
			holdView.time.setVisibility(View.VISIBLE);
		}
		switch (emMessage.getType()) {
		case TXT:
			setTxtView(holdView, emMessage);
			break;

		case IMAGE:
			setImageView(holdView, emMessage);
			break;
			
		case VOICE:
			setVoiceView(holdView, emMessage, position);
			break;
			
		default:
			break;
		}
		
		return convertView;
	}

	/**
	 * Shows only the image section of the row, on the side given by the message direction.
	 */
	public void setImageView(HoldView holdView, EMMessage emMessage){
		ImageMessageBody imgBody = (ImageMessageBody) emMessage.getBody();
		
		holdView.txt.setVisibility(View.GONE);
		holdView.voice.setVisibility(View.GONE);
		holdView.img.setVisibility(View.VISIBLE);

		if(emMessage.direct == EMMessage.Direct.RECEIVE){//接受
			holdView.imgr.setVisibility(View.VISIBLE);
			holdView.imgs.setVisibility(View.GONE);
			showUinfo(emMessage, holdView.imgHeadr, holdView.imgNamer);
			// Received rows show the thumbnail URL in the list.
			ImageUtil.getInstance().display(holdView.imgContr, imgBody.getThumbnailUrl());
			// Received images open their remote URL, while sent images open their local path.
			holdView.imgContr.setOnClickListener(new ImageClick(imgBody.getRemoteUrl()));
		}else{//发送
			holdView.imgr.setVisibility(View.GONE);
			holdView.imgs.setVisibility(View.VISIBLE);
			// Sent rows take the avatar of App.getCurrentUser(), falling back to the default head when
			// it has no icon.
			if(App.getCurrentUser().getHeadicon()==null){
				holdView.imgHeads.setImageResource(R.drawable.defaulthead);
			}else{
				ImageUtil.getInstance().display(holdView.imgHeads, App.getCurrentUser().getHeadicon());
			}
			ImageUtil.getInstance().display(holdView.imgConts, imgBody.getLocalUrl());
			holdView.imgConts.setOnClickListener(new ImageClick(imgBody.getLocalUrl()));
		}
		
	}
	
	
	/**
	 * Shows only the voice section, sizes the bubble from the clip length and attaches a
	 * VoiceClick for the row's position.
	 */
	public void setVoiceView(HoldView holdView, EMMessage emMessage, int position){
		VoiceMessageBody voiceBody = (VoiceMessageBody) emMessage.getBody();
		
		holdView.txt.setVisibility(View.GONE);
		holdView.voice.setVisibility(View.VISIBLE);
		holdView.img.setVisibility(View.GONE);
		
		if(emMessage.direct == EMMessage.Direct.RECEIVE){//接受
			holdView.voicer.setVisibility(View.VISIBLE);
			holdView.voices.setVisibility(View.GONE);
			showUinfo(emMessage, holdView.voiceHeadr, holdView.voiceNamer);
			holdView.voiceLengr.setText(voiceBody.getLength()+"\"");
			// A fresh LinearLayout.LayoutParams gives the received bubble a width from getLength.
			LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(getLength(voiceBody.getLength()), LinearLayout.LayoutParams.WRAP_CONTENT);
			holdView.voiceContr.setLayoutParams(pl);
			// The constructor also resets the icon to idle and tags the view with the clip path.
			VoiceClick vc = new VoiceClick(voiceBody.getLocalUrl(), holdView.voiceContr, voiceBody.getLength(), false, position);
			holdView.voiceContr.setOnClickListener(vc);//触发声音的回调函数
			Timestamp tm = new Timestamp(emMessage.getMsgTime());//获取消息的发送时间
			// The first time a path is seen it goes into both voiceUrl and needPlayUrl. Later
			// rebinds only check needPlayUrl, so once play removes the path, the dot stays hidden.
			if(initTime.before(tm)){//判断时间
				if(!voiceUrl.contains(voiceBody.getLocalUrl())){//判断是否存在当前语音的地址
					voiceUrl.add(voiceBody.getLocalUrl());//不存在时就将url加入
					if(!needPlayUrl.contains(voiceBody.getLocalUrl())){
						needPlayUrl.add(voiceBody.getLocalUrl());//添加到需要播放的url链表
					}
				}
				if(needPlayUrl.contains(voiceBody.getLocalUrl())){//是否是未阅读状态
					holdView.item_chat_voicer_new.setVisibility(View.VISIBLE);
					// replace refreshes an existing entry for this path with the recycled row's
					// dot view and click handler; add runs only when no entry exists, keeping one
					// item per path.
					if(!needPlayList.replace(holdView.item_chat_voicer_new, vc, position, voiceBody.getLocalUrl())){//判断是否存在当前语音文件，不存在是加入
						needPlayList.add(holdView.item_chat_voicer_new, vc, position, voiceBody.getLocalUrl());
					}
				}else{
					holdView.item_chat_voicer_new.setVisibility(View.GONE);
				}
			}else{
				holdView.item_chat_voicer_new.setVisibility(View.GONE);
			}
		}else{//发送
			holdView.voicer.setVisibility(View.GONE);
			holdView.voices.setVisibility(View.VISIBLE);
			if(App.getCurrentUser().getHeadicon()==null){
				holdView.voiceHeads.setImageResource(R.drawable.defaulthead);
			}else{
				ImageUtil.getInstance().display(holdView.voiceHeads, App.getCurrentUser().getHeadicon());
			}
			holdView.voiceLengs.setText(voiceBody.getLength()+"\"");
			// Sent rows modify the existing RelativeLayout params and change only the width.
			RelativeLayout.LayoutParams rl = (android.widget.RelativeLayout.LayoutParams) holdView.voiceConts.getLayoutParams();
			rl.width = getLength(voiceBody.getLength());
			holdView.voiceConts.setLayoutParams(rl);
			holdView.voiceConts.setOnClickListener(new VoiceClick(voiceBody.getLocalUrl(), holdView.voiceConts, voiceBody.getLength(), true, position));
			holdView.voiceConts.setTag(voiceBody.getLocalUrl());
		}
	}
	
	/**
	 * Bubble width in pixels: a sine of the length over a 120 s half period, scaled by 120, plus
	 * 50 dp. With density 2, 30 gives 84.85+100 → 184, 60 gives 220, and 120 gives about 100
	 * again.
	 */
	private int getLength(int len){
		return (int) (Math.sin((Math.PI*len/120)) * 120 + dip2px(50));
	}
	
	/**
	 * Converts the text to a Spannable through SmileUtils, then shows it on the side given by the
	 * direction.
	 */
	public void setTxtView(HoldView holdView, EMMessage emMessage){
		TextMessageBody txtBody = (TextMessageBody)emMessage.getBody();
        Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());
        
        holdView.txt.setVisibility(View.VISIBLE);
		holdView.voice.setVisibility(View.GONE);
		holdView.img.setVisibility(View.GONE);
		
        if(emMessage.direct == EMMessage.Direct.RECEIVE){//接受
        	holdView.txtr.setVisibility(View.VISIBLE);
        	holdView.txts.setVisibility(View.GONE);
        	showUinfo(emMessage, holdView.txtHeadr, holdView.txtNamer);
        	holdView.txtContr.setText(span, TextView.BufferType.SPANNABLE);
        }else{//发送
        	holdView.txtr.setVisibility(View.GONE);
        	holdView.txts.setVisibility(View.VISIBLE);
        	if(App.getCurrentUser().getHeadicon()==null){
        		holdView.txtHeads.setImageResource(R.drawable.defaulthead);
        	}else{
        		ImageUtil.getInstance().display(holdView.txtHeads, App.getCurrentUser().getHeadicon());
        	}
        	holdView.txtConts.setText(span, TextView.BufferType.SPANNABLE);
        }
        // Both content views get the copy popup on long press, whichever side is visible.
        holdView.txtContr.setOnLongClickListener(longClickListener);
        holdView.txtConts.setOnLongClickListener(longClickListener);
	}
	
	/**
	 * Fills a received row's avatar and name from the message's "ava" and "uname" attributes,
	 * using the default head when "ava" is absent; tapping the avatar opens the sender's profile.
	 */
	private void showUinfo(EMMessage emMessage, ImageView imgIv, TextView nameTv){
		imgIv.setOnClickListener(new photoClick(emMessage.getFrom()));
		String ava = emMessage.getStringAttribute("ava", null);
		String name = emMessage.getStringAttribute("uname", "");
		if(ava!=null)
			ImageUtil.getInstance().display(imgIv, ava);
		else
			imgIv.setImageResource(R.drawable.defaulthead);
		nameTv.setText(name);
	}
	
	/**
	 * Rounds to the nearest pixel: 50 dp at density 1.5 gives 75.5 and becomes 75.
	 */
	private int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Caches the lookups of one row; fields ending in r belong to the received layout and those
	 * ending in s to the sent layout.
	 */
	private class HoldView{
		private  TextView time,txtNamer,voiceNamer,imgNamer;
		private  LinearLayout txt,voice,img;
		private  LinearLayout txtr,voicer,imgr;
		private  RelativeLayout txts,voices,imgs;
		private  ImageView txtHeadr,voiceHeadr,imgHeadr;
		private  ImageView txtHeads,voiceHeads,imgHeads;
		private  TextView txtContr,voiceLengr;
		private  TextView txtConts,voiceLengs;
		private  ImageView voiceContr, imgContr;
		private  ImageView voiceConts,imgConts;
		private  TextView item_chat_voicer_new;
		

		public HoldView(View view){
			time = (TextView)view.findViewById(R.id.item_chat_time);
			
			txt = (LinearLayout)view.findViewById(R.id.item_chat_txt);
			voice =(LinearLayout) view.findViewById(R.id.item_chat_voice);
			img = (LinearLayout) view.findViewById(R.id.item_chat_img);
			
			txtr = (LinearLayout)view.findViewById(R.id.item_chat_txtr);
			voicer = (LinearLayout)view.findViewById(R.id.item_chat_voicer);
			imgr = (LinearLayout) view.findViewById(R.id.item_chat_imgr);
			
			txts = (RelativeLayout)view.findViewById(R.id.item_chat_txts);
			item_chat_voicer_new = (TextView)view.findViewById(R.id.item_chat_voicer_new);
			voices = (RelativeLayout)view.findViewById(R.id.item_chat_voices);
			imgs = (RelativeLayout) view.findViewById(R.id.item_chat_imgs);

			txtHeadr = (ImageView)view.findViewById(R.id.item_chat_txtr_head);
			txtHeads = (ImageView)view.findViewById(R.id.item_chat_txts_head);
			voiceHeadr = (ImageView)view.findViewById(R.id.item_chat_voicer_head);
			voiceHeads = (ImageView)view.findViewById(R.id.item_chat_voices_head);
			imgHeadr = (ImageView) view.findViewById(R.id.item_chat_imgr_head);
			imgHeads = (ImageView) view.findViewById(R.id.item_chat_imgs_head);
			
			txtNamer = (TextView)view.findViewById(R.id.item_chat_txtr_name);
			voiceNamer = (TextView)view.findViewById(R.id.item_chat_voicer_name);
			imgNamer = (TextView) view.findViewById(R.id.item_chat_imgr_name);
			
			txtContr = (TextView)view.findViewById(R.id.item_chat_txtr_content);
			txtConts = (TextView)view.findViewById(R.id.item_chat_txts_content);
			voiceLengr = (TextView)view.findViewById(R.id.item_chat_voicer_length);
			voiceLengs = (TextView)view.findViewById(R.id.item_chat_voices_length);
			voiceContr = (ImageView)view.findViewById(R.id.item_chat_voicer_content);
			voiceConts = (ImageView)view.findViewById(R.id.item_chat_voices_content);
			imgContr = (ImageView) view.findViewById(R.id.item_chat_imgr_content);
			imgConts = (ImageView) view.findViewById(R.id.item_chat_imgs_content);
		}
	}
	
	/**
	 * The right action hides the popup and copies the pressed TextView's text to the clipboard;
	 * the left action does nothing.
	 */
	private PopItem.OnPopClickListener popListener = new PopItem.OnPopClickListener() {
		
		@Override
		public void clickRight(View view) {
			popItem.dismiss();
			clip.setText(((TextView)view).getText());
		}
		
		@Override
		public void clickLeft(View view) {
			
		}
	};
	
	/**
	 * Shows the popup anchored at the pressed view and returns false, so the long click is not
	 * reported as consumed.
	 */
	private android.view.View.OnLongClickListener longClickListener = new android.view.View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			popItem.showPop(v, "复制");
			popItem.setOnPopClickListener(popListener);
			return false;
		}
	};
	
	/**
	 * Plays one voice clip and animates its icon. frame is the current animation frame and pos
	 * is the row's list position passed to Music.
	 */
	public class VoiceClick implements View.OnClickListener{
		/**
		 * Created by play; the runnable reposts itself on this handler until it is removed.
		 */
		private Handler hand;
		private Runnable runb;
		private boolean isSend;
		private int frame;
		
		/**
		 * Animation frames for sent (voices) and received (voicer) bubbles, cycled in order.
		 */
		private int[] voices = {R.drawable.chatto_voice_playing_f1, R.drawable.chatto_voice_playing_f2, R.drawable.chatto_voice_playing_f3};
		private int[] voicer = {R.drawable.chatfrom_voice_playing_f1, R.drawable.chatfrom_voice_playing_f2, R.drawable.chatfrom_voice_playing_f3};
		
		private ImageView image;
		private String url;
		private int length;
		private int pos;
		
		public VoiceClick(String url, ImageView image, int length, boolean isSend, int pos){
			this.url = url;
			this.image = image;
			// Stores the length multiplied by 1000.
			this.length = length * 1000;
			this.isSend = isSend;
			this.pos = pos;
			// The tag lets the animation runnable tell whether a recycled view still shows this
			// clip.
			this.image.setTag(url);
			if(isSend){
				image.setImageResource(R.drawable.chatto_voice_playing);
			}else{
				image.setImageResource(R.drawable.chatfrom_voice_playing);
			}
		}
		
		public void next(){
			
			
		}
		
		/**
		 * Stops this clip's animation and restores the idle icon.
		 */
		public void cancel(){//播放完成或停止时，还原播放动画
			voiceList.remove(this);
			// When this clip never started its own handler, resets curVoice instead.
			if(ValidateUtil.isValid(hand)&&ValidateUtil.isValid(runb)){
				hand.removeCallbacks(runb);
			}else if(ValidateUtil.isValid(curVoice)){
				curVoice.onlycancel();
			}
			
			if(isSend){
				image.setImageResource(R.drawable.chatto_voice_playing);
			}else{
				image.setImageResource(R.drawable.chatfrom_voice_playing);
			}
			frame = 0;
		}
		
		/**
		 * Same reset as cancel, without the curVoice fallback.
		 */
		public void onlycancel(){//只还原到初始状态
			voiceList.remove(this);
			if(ValidateUtil.isValid(hand)&&ValidateUtil.isValid(runb)){
				hand.removeCallbacks(runb);
			}
			if(isSend){
				image.setImageResource(R.drawable.chatto_voice_playing);
			}else{
				image.setImageResource(R.drawable.chatfrom_voice_playing);
			}
			frame = 0;
		}
		
		/**
		 * Starts playback, marks this clip as current, starts the frame animation, clears its
		 * unread state and cancels the other clips in voiceList.
		 */
		public void play(){
			voiceList.add(this);
			Music.getInstance().play(url, pos);
			curVoice = this;
			hand = new Handler();
			runb = new Runnable() {
				
				@Override
				public void run() {
					// When the view has been rebound to another clip, the idle icon is drawn
					// instead of a frame, but the runnable keeps rescheduling every 333 ms.
					if(image.getTag().equals(url)){
						// Wraps frame back to 0 after the last of the three images, giving the
						// cycle 0, 1, 2, 0.
						if(frame>=voices.length){
							frame = 0;
						}
						if(isSend){
							image.setImageResource(voices[frame]);
						}else{
							image.setImageResource(voicer[frame]);
						}
						frame++;
					}else{
						if(isSend){
							image.setImageResource(R.drawable.chatto_voice_playing);
						}else{
							image.setImageResource(R.drawable.chatfrom_voice_playing);
						}
					}
					hand.postDelayed(runb, 333);
				}
			};
			// The first frame appears 333 ms after play.
			hand.postDelayed(runb, 333);
			if(ValidateUtil.isValid(needPlayList)){//判断是否是未阅读过的条目
				NeedPlayItem npi = needPlayList.find(url);
				if(ValidateUtil.isValid(npi)){//存在
					// Hides the unread dot, when its row still shows this clip, and drops the item so
					// the completion listener will not auto-play it again.
					if(image.getTag().equals(url)){
						npi.getDotView().setVisibility(View.GONE);//先隐藏圆点
					}
					needPlayList.getNeedPlayItems().remove(npi);//从链表中移除
					try{
						needPlayUrl.remove(url);//从url链表中移除
					}catch(Exception e){
						
					}
				}
			}
			
			// Leaves only this clip animating by cancelling the other entries.
			for(int i = 0;i<voiceList.size();i++){
				if(voiceList.get(i)!=this){
					System.out.println("cancel------"+voiceList.get(i).url);
					voiceList.get(i).cancel();
				}
			}
			
		}
		
		@Override
		public void onClick(View v) {
			
			// Tapping the clip that Music reports as current stops it; tapping any other clip
			// plays it.
			if(Music.getInstance().isCurrent(url)){
				System.out.println("stop---------"+url);
				Music.getInstance().stop();
				cancel();
			}else{
				System.out.println("play---------"+url);
				play();
			}
			
		}
		
	}
	
	/**
	 * Opens PhotoActivity with the image location in the "path" extra.
	 */
	private class ImageClick implements View.OnClickListener{
		
		String path;
		
		public ImageClick(String path){
			this.path = path;
		}

		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(context, PhotoActivity.class);
			intent.putExtra("path", path);
			context.startActivity(intent);
			
		}
		
	}
	
	/**
	 * Opens UserInfoActivity with the sender's id in the "user" bundle entry.
	 */
	private class photoClick implements View.OnClickListener{
		
		private String userkey;
		
		public photoClick(String userkey){
			this.userkey = userkey;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, UserInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("user", userkey);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
		
	}
	
}
