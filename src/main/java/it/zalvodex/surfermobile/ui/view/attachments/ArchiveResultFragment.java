/*
 * Shows the result screen for an operation: the static configure method stores the result type,
 * message and mode, and onCreateView reads them to pick the icon, the visible button and the text.
 * Because onCreateView uses these fields, configure has to be called before the view is built. The
 * success button either replaces the root with a new ArchiveFragment (ARCHIVE mode) or pops two
 * fragments, and the failure button goes back.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

public class ArchiveResultFragment extends OfflineSignFragment {

	Context context5;

	BaseActivity activity;

	/**
	 * The action bar gets an empty title and menu state 0; c may be null, in which case
	 * onCreateView falls back to the application context.
	 */
	public static void configure(ArchiveResultFragment x, Context c, ResultType resultType,
			String message, DocumentTypesFragment.Mode mode) {

		x.getActionBar().setTitle("");
		x.getActionBar().setMenuState(0);
		x.context5 = c;
		x.resultType = resultType;
		x.message = message;
		x.archiveMode = mode;
	}

	ResultType resultType;

	String message;

	DocumentTypesFragment.Mode archiveMode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.archive_result, null);

		// context5 is null when configure was not called or was given null, so the drawables below
		// still have resources to load from.
		if (context5 == null) {
			context5 = getActivity().getApplicationContext();
		}

		activity = (BaseActivity) getActivity();

		setupActionBar();

		ImageView imageResult = (ImageView) v.findViewById(R.id.imgResult);
		Button btnSuccess = (Button) v.findViewById(R.id.btnSuccess);
		Button btnFail = (Button) v.findViewById(R.id.btnFail);
		TextView result = (TextView) v.findViewById(R.id.txtResult);

		if (resultType == ResultType.SUCCESS) {

			imageResult.setImageDrawable(context5.getResources().getDrawable(R.drawable.ic_ok));

			btnSuccess.setVisibility(View.VISIBLE);
			btnFail.setVisibility(View.GONE);

			result.setText(getResultMessage());

		} // SUCCESS

		else if (resultType == ResultType.SUCCESS_MODIFY) {

			imageResult.setImageDrawable(context5.getResources().getDrawable(R.drawable.ic_ok));

			btnSuccess.setVisibility(View.VISIBLE);
			btnFail.setVisibility(View.GONE);

			result.setText(getModifiedMessage());

		} else {

			// Any other result type, FAILED or null alike, shows the failure icon, only the
			// failure button, and the message passed to configure.
			imageResult.setImageDrawable(context5.getResources().getDrawable(R.drawable.ic_archivia_fail));

			btnSuccess.setVisibility(View.GONE);
			btnFail.setVisibility(View.VISIBLE);

			result.setText(message);
		}

		btnSuccess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only ARCHIVE mode restarts from a fresh ArchiveFragment as root; every other
				// mode, including null, calls popTwoFragments.
				if (archiveMode == DocumentTypesFragment.Mode.ARCHIVE) {
					activity.setRootFragment(ArchiveFragment.newInstance(v.getContext()));
				} else {
					activity.popTwoFragments();
				}
			}
		});

		btnFail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		setupActionBar();
	}

	public String getResultMessage() {

		return "Success";
	}

	public String getModifiedMessage() {

		return "Modify Success";
	}

	public enum ResultType {
		SUCCESS, FAILED, SUCCESS_MODIFY;
	}

}
