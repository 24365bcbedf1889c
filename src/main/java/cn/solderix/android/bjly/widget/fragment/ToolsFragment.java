/*
 * Lists tools built from three parallel resource arrays: icons, labels and class-name suffixes.
 * Tapping a row builds a class name from the package name plus that row's suffix and starts the
 * activity it names. Row 6 instead opens a customer-service dialog that can place a call.
 * ToolListAdapter draws each row, caching its views in a holder.
 */
package cn.solderix.android.bjly.widget.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;

public class ToolsFragment extends ListFragment {

	private static final String TAG = ToolsFragment.class.getSimpleName();

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.list, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final ToolListAdapter adapter = new ToolListAdapter(getActivity());

		TypedArray icons = getResources().obtainTypedArray(R.array.tool_icons);
		String[] tags = getResources().getStringArray(R.array.tool_tags);
		String[] intentClsName = getResources().getStringArray(
				R.array.tool_intent);

		// The count comes from the icon array alone. The tag and intent arrays need at least as
		// many entries, or indexing them throws ArrayIndexOutOfBoundsException.
		int count = icons.length();
		for (int i = 0; i < count; i++) {
			// An entry that is not a resource reference yields 0.
			int id = icons.getResourceId(i, 0);
			adapter.add(new ToolItem(id, tags[i], intentClsName[i]));
		}
		// Recycled once all items are read, since the icon ids are already copied into the
		// ToolItems.
		icons.recycle();

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 6 is the seventh row and is hard-coded, so its intent entry is never
				// read. Reordering the arrays moves the dialog trigger.
				if (position == 6) {
					showCSDialog();
				} else {

					ToolItem item = (ToolItem) adapter.getItem(position);
					// Plain concatenation, so the suffix must start with a dot: ".x.Y" gives
					// "<package>.x.Y". This works only while the application package name equals
					// the Java package prefix.
					String intClsName = getActivity().getPackageName()
							+ item.intentClsName;
					try {
						getActivity().startActivity(
								new Intent(getActivity(), Class
										.forName(intClsName)));
					} catch (ClassNotFoundException e) {

						// On a failed lookup the toast shows the class name that was tried.
						Toast.makeText(getActivity(), intClsName,
								Toast.LENGTH_SHORT).show();
						
						e.printStackTrace();
					}

				}
			}
		});
		getListView().setDivider(
				getResources().getDrawable(R.drawable.line_seperator));
		// Attached after all items are added, so the list first appears with every tool.
		setListAdapter(adapter);
	}
	
	
	/**
	 * Shows the support number with a call button and a cancel button. ACTION_CALL dials at once
	 * and needs the CALL_PHONE permission.
	 */
	private void showCSDialog() {
	       String phoneString = "010-55501234";
	       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
	           .setTitle("客服电话")
	           .setMessage(phoneString)
	           .setPositiveButton(getResources().getString(R.string.call_cs),
	                   new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int which) {
	                           Intent intent = new Intent();
	                           intent.setAction(Intent.ACTION_CALL);
	                           // The dialled number is written separately from the displayed
	                           // string, without its hyphen, so change both together.
	                           intent.setData(Uri.parse("tel:" + "01055501234"));
	                           startActivity(intent);
	                       }
	                   })
	           .setNegativeButton(getResources().getString(R.string.favorite_cancel),
	                   new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int which) {
	                           dialog.dismiss();
	                       }
	                   });
	       builder.show();
	   }

	/**
	 * Passes layout resource 0 because getView inflates its own row layout and never uses the
	 * default one.
	 */
	public class ToolListAdapter extends ArrayAdapter<ToolItem> {

		public ToolListAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated only when none is recycled. Its child views are looked up once
			// and kept in a holder stored in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_item_1, null);
				Holder holder = new Holder();
				holder.icView = (ImageView) convertView
						.findViewById(R.id.tool_icon);
				holder.tagView = (TextView) convertView
						.findViewById(R.id.tool_tag);
				convertView.setTag(holder);
			}

			ToolItem item = (ToolItem) getItem(position);

			// Recycled rows reuse their holder and only get a new icon and label.
			Holder holder = (Holder) convertView.getTag();
			holder.icView.setImageResource(item.iconRes);
			holder.tagView.setText(item.tag);

			return convertView;
		}

		private class Holder {

			ImageView icView;
			TextView tagView;
		}

	}

	/**
	 * One row's data: an icon resource id, a label and a class-name suffix.
	 */
	private class ToolItem {
		public int iconRes;
		public String tag;
		public String intentClsName;

		public ToolItem(int icon, String tag, String intentClsName) {
			this.iconRes = icon;
			this.tag = tag;
			this.intentClsName = intentClsName;
		}
	}

}
