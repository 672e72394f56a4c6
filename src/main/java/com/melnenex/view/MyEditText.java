/*
 * Compound view that inflates a label-and-input layout into itself, then offers setters for the
 * label text, input text and input type, and a getter for the typed text. Both constructors run
 * the same init, so the child references are set before any other method is called.
 */
package com.melnenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnenex.act.R;

/**
 * 带标签的输入框：左侧标签，右侧输入框
 */
public class MyEditText extends LinearLayout {

	private TextView label;
	private EditText edit;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyEditText(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Inflating with this view as root adds the layout's views as its children, which is why
		// findViewById on this finds them next.
		LayoutInflater.from(context).inflate(R.layout.myedittext, this);
		label = (TextView) findViewById(R.id.myedittext_text);
		edit = (EditText) findViewById(R.id.myedittext_edittext);
	}

	/**
	 * 设置标签文字
	 * @param resId 字符串资源ID
	 */
	public void setText(int resId) {
		label.setText(resId);
	}

	/**
	 * 设置输入框内容
	 */
	public void setEditText(String text) {
		edit.setText(text);
	}

	/**
	 * @return 输入框内容
	 */
	public String getText() {
		// Reads the input's current text as a plain String copy of what is typed.
		return edit.getText().toString();
	}

	/**
	 * 设置输入类型，如 InputType.TYPE_CLASS_PHONE
	 */
	public void setEditType(int type) {
		edit.setInputType(type);
	}
}
