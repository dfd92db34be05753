/*
 * Shows notifications with sender, description, creation date and a read or unread style. Each row
 * also gets an icon chosen by notification class and sender. setNotifications replaces the list
 * and refreshes, and getNotifications hands back that same list.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.DateTimeFormat;
import it.zalvodex.surfermobile.model.NotificationDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	List<NotificationDescriptor> notifications;

	public NotificationAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		notifications = new ArrayList<NotificationDescriptor>();

		this.context = context;

	}

	@Override
	public int getCount() {

		return notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return getNotification(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public NotificationDescriptor getNotification(int position) {
		return notifications.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final NotificationDescriptor notification = getNotification(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.notification_row, parent,
					false);
			// The row container is looked up as a plain View, since only its background color is
			// set.
			holder.rowView = convertView.findViewById(R.id.row);
			holder.fromView = (TextView) convertView
					.findViewById(R.id.from_tv);
			holder.descriptionView = (TextView) convertView
					.findViewById(R.id.description_tv);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.date_tv);
			holder.typeIconView = (ImageView) convertView
					.findViewById(R.id.notification_type_ic);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fromView.setText(notification.fromName);
		holder.descriptionView.setText(notification.description);

		// The pattern asks for a long date and a long time and is rebuilt from the context for
		// each row.
		DateTimeFormat format = new DateTimeFormat().hasDate(true)
				.longDate(true).hasTime(true).longTime(true);
		String pattern = SurferUtils.buildDatePattern(format, context);
		holder.dateView.setText(SurferUtils.formatJsonDate(notification.creationTime,
				pattern));
		// Read notifications get a muted date color and the read background, unread ones the
		// default color and the app background; both branches set both values, so a recycled row
		// never keeps the other state's colors.
		if (notification.isRead){
			holder.dateView.setTextColor(context.getResources().getColor(R.color.app_button_color_title_disabled));
			holder.rowView.setBackgroundColor(context.getResources().getColor(R.color.notification_read));
		}else{
			holder.dateView.setTextColor(context.getResources().getColor(R.color.app_default_color));
			holder.rowView.setBackgroundColor(context.getResources().getColor(R.color.app_bkg));
		}
		
		// notificationClasses must be non-null. Class "1" from sender 2 gets the platform icon
		// from the check below; class "1" from any other sender gets the note icon.
		if (notification.notificationClasses.equalsIgnoreCase("1")&&notification.fromId!=2)
				holder.typeIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_note_notification));
		else if (notification.notificationClasses.equalsIgnoreCase("20"))
			holder.typeIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_group_notification));
		
		if (notification.notificationClasses.equalsIgnoreCase("1")&&notification.fromId==2)
			holder.typeIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_platform_notification));

		return convertView;
	}

	class ViewHolder {
		View rowView;
		TextView fromView;
		TextView descriptionView;
		TextView dateView;
		ImageView typeIconView;
	}

	public void setNotifications(List<NotificationDescriptor> notifications) {
		// Keeps the caller's list, not a copy; getNotifications returns this same list.
		this.notifications = notifications;

		notifyDataSetChanged();
	}
	
	public List<NotificationDescriptor> getNotifications(){
		return notifications;
	}

}
