/*
 * Builds the rows of the navigation drawer from parallel title and icon-resource arrays. getView
 * creates each row, then highlights the row whose index equals MainActivity.drawerPosition. The
 * featured row is the exception: it gets its icon from tintedDrawable, which recolours a drawable
 * with a colour-matrix filter.
 */
package com.welrevan.RAMOptimizationFree;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//list adapter class for navigation drawer
class DrawerListAdapter extends BaseAdapter
{
	private String[] titles;
	private int[] icons;
	private Context context;
	private LayoutInflater inflater=null;

	/**
	 * Both arrays are indexed by position, so icons must have at least as many entries as titles.
	 */
	DrawerListAdapter(MainActivity mainActivity, String[] titles, int[] icons) {
		
		this.titles = titles;
		this.icons = icons;
		this.context = mainActivity;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The row count comes from titles alone.
	 */
	public int getCount() {
		
		return titles.length;
	}

	/**
	 * The position itself stands in for the item, because the rows carry no other data object.
	 */
	public Object getItem(int position) {
		
		return position;
	}

	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Each call inflates a fresh row and ignores convertView, so the holder is only local
		// bookkeeping.
		ViewHolder holder = new ViewHolder();
		View rowView = inflater.inflate(R.layout.navigation_drawer_list, null);

		holder.title = (TextView)rowView.findViewById(R.id.textView1);
		holder.icon = (ImageView)rowView.findViewById(R.id.imageView1);
		holder.title.setText(titles[position]);
		holder.icon.setImageResource(icons[position]);
		
		// Only the selected row gets a background, which is what marks the current section.
		if (position == MainActivity.drawerPosition) {
			LinearLayout layout = (LinearLayout)rowView.findViewById(R.id.linearLayout);
			layout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryLight));
		}

		//set tinted featured drawable
		if (position == 2) {
			// Row 2, Featured, replaces the icon from icons[2] with a white-tinted featured icon.
			holder.icon.setImageDrawable(tintedDrawable(R.color.white, R.drawable.ic_featured));
		}
		
		return rowView;
	}
	
	/**
	 * get tinted drawable
	 * @param color color
	 * @param drawable drawable id
	 * @return tinted drawable
	 */
	private Drawable tintedDrawable(int color, int drawable) {

		//get original color
		int origColor = context.getResources().getColor(color);

		//create new tinted filter
		float[] matrix = {
				0, 0, 0, 0, (origColor & 0xff0000) / 0xffff,
				0, 0, 0, 0, (origColor & 0xff00) / 0xff,
				0, 0, 0, 0, origColor & 0xff,
				0, 0, 0, 1, 0};

		//create drawable
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
		Drawable layer = context.getResources().getDrawable(drawable);
		// The filter is applied only when the resource yields a drawable, and the result is
		// returned either way.
		if (layer != null) {
			layer.setColorFilter(colorFilter);
		}

		return layer;
	}

	//view holder class
	private class ViewHolder
	{
		TextView title;
		ImageView icon;
	}
}
