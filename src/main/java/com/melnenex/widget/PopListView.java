/*
 * A dropdown popup that lays out a three-level category tree. initUI adds one table per top-level
 * category, each with a clickable title, a border strip and rows in which a second-level name sits
 * in the first column and up to three third-level names fill the next three. Each cell built from
 * a non-null category reports its name, parent id and id to the OnPopItemClickListener when
 * tapped. show drops the popup below an anchor and then notifies the OnPopShowListener.
 */
package com.melnenex.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.model.entity.CateLevel0;
import com.melnenex.model.entity.CateLevel1;
import com.melnenex.model.entity.CateLevel2;
import com.melnenex.util.ValidateUtil;

import java.util.List;

public class PopListView extends PopupWindow {
	private Context mContext;
	private View view;
	private LinearLayout table_out;

	public PopListView(Context context) {
		this(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	public PopListView(Context context, int width, int height) {
		this.mContext = context;
		setFocusable(true);// 使popupWindow可获取焦点
		setTouchable(true);// 使popwnid可被点击
		setOutsideTouchable(true);// 允许点击窗口外部关闭窗口
		setWidth(width);
		setHeight(height);
		// PopupWindow handles outside touches and back-key dismissal only when it has a
		// background, so an empty drawable is set.
		setBackgroundDrawable(new BitmapDrawable());
		view = LayoutInflater.from(mContext).inflate(R.layout.course_cate, null);
		setContentView(view);

	}

	public void show(View anchor) {
		showAsDropDown(anchor, 0, 0);
		// setOnPopShowListener must be called before show, since the listener is called without a
		// null check.
		onPopShowListener.onShow(anchor);
	}

	/**
	 * Tables are appended, so calling this twice lists each category again.
	 */
	public void initUI(List<CateLevel0> cateItem) {
		table_out = (LinearLayout)view.findViewById(R.id.table_out);
		for(int i=0;i<cateItem.size();i++){
			TableLayout tb = getNewCate(cateItem.get(i));
			table_out.addView(tb);
		}
	}

	private OnPopItemClickListener onPopItemClickListener;

	public void setOnPopItemClickListener(
			OnPopItemClickListener onPopItemClickListener) {
		this.onPopItemClickListener = onPopItemClickListener;
	}

	private OnPopShowListener onPopShowListener;

	public void setOnPopShowListener(OnPopShowListener onPopShowListener) {
		this.onPopShowListener = onPopShowListener;
	}

	public static interface OnPopItemClickListener {

		public void onClick(String name, Long parentId, Long cateId, View v);
	}

	public static interface OnPopShowListener {

		public void onShow(View v);
	}

	
	private TableLayout getNewCate(CateLevel0 cateOne){
		TableLayout tb=getNewTable();
		tb.addView(getNewTitle(cateOne)); //一级标题导航
		tb.addView(getBdView());
		for(int i=0;i<cateOne.getLevel1().size();i++){
			// Worked example with 7 third-level items: c3h = ceil(7/3) = 3 rows and c3l = 1; row 0
			// holds the second-level name and items 0 to 2, row 1 a blank and items 3 to 5, and
			// the last row a blank and item 6 only.
			int c3n=cateOne.getLevel1().get(i).getLevel2().size(); //取得3级节点总数
			int c3h= (int) Math.ceil((double)c3n/3); //需要开启TableRow的总数
			int c3l=c3n%3; //最后一行余出的节点数
			//没有第3层节点时，只显示第2层节点
			if(c3n==0){
				// With no third-level items, one row holds the name and three blanks so the table
				// keeps four columns.
				TableRow tr=getNewRow();
				try { 
					tr.addView(getNewTxt(cateOne.getLevel1().get(i),0xffff7800)); 
					for(int cl=0;cl<3;cl++)
						tr.addView(getNewTxt(""));
					
				} catch (Exception e) {}
				tb.addView(tr);
			}else{
			//每行：二级节点位置（TextView）+3个三级节点
			for(int ii=0;ii<c3h;ii++){
				TableRow tr=getNewRow();
				//如果是第一个，则第一个位置的元素是第2层节点名称，应该高位显示
				if(ii==0){
					try { 
						tr.addView(getNewTxt(cateOne.getLevel1().get(i),0xffff7800)); 
					} catch (Exception e) {}
					for(int cl=0;cl<3;cl++){
						try { 
							tr.addView(getNewTxt(cateOne.getLevel1().get(i).getLevel2().get(ii*3+cl))); 
						} catch (Exception e) {
							tr.addView(getNewTxt(""));
						}
					}
				//不是第一个，但是是最后一个，最后一个要考虑余出来的条目
				}else if(ii==(c3h-1)){
					tr.addView(getNewTxt(""));
					// A remainder of 0 means the last row is full, e.g. 6 items give row 1 items 3
					// to 5.
					if(c3l==0) 
						for(int cl=0;cl<3;cl++){
							try {
								tr.addView(getNewTxt(cateOne.getLevel1().get(i).getLevel2().get(ii*3+cl)));
							} catch (Exception e) {
								tr.addView(getNewTxt(""));
							}
						}	 
					else{
						// Only the leftover c3l items are added, so this last row has fewer cells
						// than the others.
						for(int cl=0;cl<c3l;cl++){
							try { 
								tr.addView(getNewTxt(cateOne.getLevel1().get(i).getLevel2().get(ii*3+cl)));
							} catch (Exception e) {
								tr.addView(getNewTxt(""));
							}
						}
					}
				//不是第一个，也不是最后一个，直接列出三项就行了
				}else{
					tr.addView(getNewTxt(""));
					for(int cl=0;cl<3;cl++){
						try { 
							tr.addView(getNewTxt(cateOne.getLevel1().get(i).getLevel2().get(ii*3+cl))); 
						} catch (Exception e) {
							tr.addView(getNewTxt(""));
						}
					}
				}
				tb.addView(tr);
			}
		}}
		
		return tb;
	}
	
	private TableLayout getNewTable(){
		TableLayout tb=new TableLayout(mContext);
		TableLayout.LayoutParams tblp=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		tblp.topMargin=20;
		tb.setLayoutParams(tblp);
		// Stretching all columns spreads the four cells of each row across the full width.
		tb.setStretchAllColumns(true);
		return tb;
	}
	
	//第一层分类标题的TextView，有分类时可点击
	private TextView getNewTitle(CateLevel0 cateOne){
		TextView tv=new TextView(mContext);
		LinearLayout.LayoutParams tvlp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		tv.setLayoutParams(tvlp);
		if(cateOne!=null){
			tv.setText(cateOne.getCatename());
			tv.setTag(cateOne);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CateLevel0 cate = (CateLevel0) v.getTag();
					if(ValidateUtil.isValid(cate)&&ValidateUtil.isValid(onPopItemClickListener)){
						onPopItemClickListener.onClick(cate.getCatename(), cate.getParentid(), 
								cate.getCateid(), v);
					}
				}
			});
		}else
			tv.setText("未定义");
		tv.setTextSize(18);
		tv.setTextColor(0xff008ed8);
		return tv;
	}
	
	
	//下边框的Layout
	private View getBdView(){
		View tv=new View(mContext);
		// A strip 4 pixels high under the title, drawn by the border drawable.
		LinearLayout.LayoutParams tvlp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4, 1);
		tv.setLayoutParams(tvlp);
		tv.setBackgroundResource(R.drawable.menu_border);
		return tv;
	}
	
	private TableRow getNewRow(){
		TableRow tr=new TableRow(mContext);
		TableRow.LayoutParams trlp=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
		tr.setLayoutParams(trlp);
		return tr;
	}
	
	//只用来显示文本的TextView
	private TextView getNewTxt(String txt){
		TextView tv=new TextView(mContext);
		tv.setText(txt);
		tv.setTextSize(16);
		return tv;
	}
	
	//为第3层分类TextView专用
	private TextView getNewTxt(CateLevel2 cateThree){
		// A null list element becomes an empty, unclickable cell.
		final TextView tv=new TextView(mContext);
		if(cateThree!=null){
			tv.setText(cateThree.getCatename());
			tv.setTag(cateThree);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CateLevel2 cate = (CateLevel2) v.getTag();
					if(ValidateUtil.isValid(cate)&&ValidateUtil.isValid(onPopItemClickListener)){
						onPopItemClickListener.onClick(cate.getCatename(), cate.getParentid(), 
								cate.getCateid(), v);
				}
				
			}
			});
		}else
			tv.setText("");
		tv.setTextSize(16);
		return tv;
	}
	
	//为第二层分类TextView专用
	private TextView getNewTxt(CateLevel1 cateTwo,int color){
		// color is an ARGB value applied as the text color, which sets these names apart from the
		// third-level cells.
		TextView tv=new TextView(mContext);
		if(cateTwo!=null){
			tv.setText(cateTwo.getCatename());
			tv.setTag(cateTwo);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CateLevel1 cate = (CateLevel1) v.getTag();
					if(ValidateUtil.isValid(cate)&&ValidateUtil.isValid(onPopItemClickListener)){
						onPopItemClickListener.onClick(cate.getCatename(), cate.getParentid(), 
								cate.getCateid(), v);
				}
				
			}
			});
		}else
			tv.setText("未命名");
		tv.setTextSize(16);
		tv.setTextColor(color);
		return tv;
	}
}
