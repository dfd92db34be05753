/*
 * Builds and shows short user messages through a chained dispatcher. Message.createTmp binds a
 * view and text and marks the source as a snackbar. Callers then chain setType, setDuration and
 * setAction before calling show, which renders only when the source is SNACK. The type value is
 * also the snackbar's background colour, and the text is forced to black unless the type is
 * DEFAULT.
 */
package com.dalnedor.android.namirialfeagui.message;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.google.android.material.snackbar.Snackbar;
import com.dalnedor.android.namirialfeagui.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Message  {

	@IntDef({SHORT, LONG})
	@Retention(RetentionPolicy.SOURCE)
	public @interface MessageDuration {}
	@IntDef({INFO, WARNING, ERROR, OK})
	@Retention(RetentionPolicy.SOURCE)
	public @interface MessageType {}

	/**
	 * Source kinds stored in MessageDispatcher.source; show acts only on SNACK.
	 */
	static final int SNACK = 1;
	static final int DIALOG = 2;

	public static final int SHORT = 1;
	public static final int LONG = 2;

	/**
	 * Type constants are opaque ARGB colours that showSnackBar paints straight onto the snackbar
	 * background.
	 */
	public static final int INFO = 0xff0099cc; //black text
	public static final int WARNING = 0xffffbb33; //black text
	public static final int ERROR = 0xffff4444; //black text
	public static final int OK = 0xff99cc00; //black text
	public static final int DEFAULT = -1;

	public static class MessageDispatcher{

		private int source;
		private int type;
		private int duration;
		private String message;
		private String title;
		private String actionName;
		private View view;
		private View.OnClickListener actionListener;


		/**
		 * Private constructor, so a dispatcher is obtained only through createInstance, which
		 * createTmp uses to fill in the view, text and source.
		 */
		private MessageDispatcher(){}
		static MessageDispatcher createInstance(){
			return new MessageDispatcher();
		}

		public MessageDispatcher setDuration(@MessageDuration int duration){
			this.duration = duration;
			return this;
		}

		private void showSnackBar(){
			int d;
			// Any duration other than LONG, including an unset 0, maps to Snackbar.LENGTH_SHORT.
			switch (duration){
				case LONG:
					d = Snackbar.LENGTH_LONG;
					break;
				default:{
					d = Snackbar.LENGTH_SHORT;
				}
			}

			final Snackbar snackbar = Snackbar.make(view, message, d).setAction(actionName, actionListener);

			// Any type other than DEFAULT recolours the snackbar, even an unset 0; the text goes
			// black to stay readable on the light type colours.
			if (type != DEFAULT){
				View sbView = snackbar.getView();
				TextView tv = sbView.findViewById(R.id.snackbar_text);
				tv.setTextColor(Color.BLACK);
				sbView.setBackgroundColor(type);
			}

			snackbar.show();
		}

		public MessageDispatcher setAction(String actionName, View.OnClickListener actionListener){
			this.actionName = actionName;
			this.actionListener = actionListener;
			return this;
		}

		public MessageDispatcher setType(@MessageType int type){
			this.type = type;
			return this;
		}


		public void show() {
			// A DIALOG source, or any other value, shows nothing.
			if (source == SNACK){
				showSnackBar();
			}
		}

		public MessageDispatcher setMessage(String message) {
			this.message = message;
			return this;
		}
	}

	public static MessageDispatcher createTmp(View view, String message){
		MessageDispatcher dispatcher = MessageDispatcher.createInstance();
		dispatcher.view = view;
		dispatcher.message = message;
		dispatcher.source = SNACK;
		return dispatcher;
	}
}
