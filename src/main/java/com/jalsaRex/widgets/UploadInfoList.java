/*
 * Displays upload records in an expandable list whose shape depends on the type of the
 * UploadInfoDataList set through setListData. In comm mode each record from getAll is a group row
 * with no children, inflated from uploadinfoitem_comm. In picture mode each UploadInfoPicGroup is
 * a group row with a count subtitle and an arrow, and its pictures are child rows. The flag
 * setters change fields on the inner Adapter and call notifyDataSetChanged so that visible rows
 * are redrawn. Clicks on a row's more button pass through one shared listener to
 * onItemBtnClickedListener along with that row's record.
 */
package com.jalsaRex.widgets;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeTra.R;
import com.lib.widgets.pullToRefresh.ListItemFoot;
import com.jalsaRex.Data.UploadInfo;
import com.jalsaRex.Data.UploadInfoComm;
import com.jalsaRex.Data.UploadInfoDataList;
import com.jalsaRex.Data.UploadInfoPicGroup;

import java.util.Vector;

public class UploadInfoList extends ExpandableListView 
{
	public Adapter adapter = new Adapter();
	private ListItemFoot footer = null;
	private onItemBtnClickedListener btnListener = null;
	/**
	 * Shared by the more button of every inflated comm row. The button's parent view is mapped to
	 * a flat list position. Comm groups have no children, so that position is used as the record
	 * index for getItemAt, and the listener receives button id 0.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			if(btnListener != null)
			{
				if(view.getId() == R.id.moreBtn)
				{
					int index = getPositionForView((View) view.getParent());
					UploadInfo info = (UploadInfo)getItemAt(index);
					if(info != null)
					{
						btnListener.onItemBtnClicked(info, 0);
					}
				}
			}
		}
	};
	
	public interface onItemBtnClickedListener
	{
		public void onItemBtnClicked(UploadInfo info, int buttonID);
	}
	
	public UploadInfoList(Context context) 
	{
		super(context);
		initAdapter(context);
	}

	public UploadInfoList(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initAdapter(context);
	}

	public UploadInfoList(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initAdapter(context);
	}

	public void setOnItemBtnClickedListener(onItemBtnClickedListener listener)
	{
		this.btnListener = listener;
	}

	public void showCaptureImage(boolean show)
	{
		if(adapter != null)
		{
			adapter.showCaptureBtn = show;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Adds the footer before setAdapter and hides it until showFooter(true) is called. Group and
	 * child indicators are cleared, and picture group rows show their expansion state with their
	 * own arrow image.
	 */
	private void initAdapter(Context context)
	{
		footer = new ListItemFoot(context);
		addFooterView(footer);
		footer.setVisibility(View.GONE);
		
		this.setGroupIndicator(null);
		this.setChildIndicator(null);
		setAdapter(adapter);
	}
	
	public void setListData(UploadInfoDataList data)
	{
		adapter.data = data;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The footer divider is enabled only while the footer is visible.
	 */
	public void showFooter(boolean show)
	{
		if(show)
		{
			footer.setVisibility(View.VISIBLE);
		}
		else
		{
			footer.setVisibility(View.GONE);
		}
		setFooterDividersEnabled(show);
	}
	
	public ListItemFoot getFooter()
	{
		return footer;
	}
	
	public void showFooterProgress(boolean show)
	{
		footer.showInfo(show);
	}
	
	/**
	 * Turns a group position into its object: in comm mode an UploadInfo from getAll, with an
	 * upper-bound check, and in picture mode an UploadInfoPicGroup. A negative index or missing
	 * data gives null.
	 */
	public Object getItemAt(int index)
	{
		Object ret = null;
		if(index >= 0 && adapter.data != null)
		{
			if(adapter.data.getType() == UploadInfoDataList.Type_comm)
			{
				if(index < adapter.data.getAll().size())
				{
					ret = adapter.data.getAll().elementAt(index);
				}
			}
			else
			{
				Vector<UploadInfoPicGroup> groups = adapter.data.getGroup();
				if(groups != null)
				{
					ret = groups.elementAt(index);
				}
			}
		}
		
		return ret;
	}
	
	public void showMoreButton(boolean show)
	{
		if(adapter != null)
		{
			adapter.showMoreButton = show;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reads data, showCaptureBtn and showMoreButton on every call, so changing them and then
	 * notifying is enough to redraw. Both view methods return null when data is null or the mode
	 * does not match.
	 */
	public class Adapter extends BaseExpandableListAdapter 
	{
		public UploadInfoDataList data = null;
		public boolean showCaptureBtn = true;
		public boolean showMoreButton = false;
		
		@Override
		public Object getChild(int groupPosition, int childPosition) 
		{
			Object ret = null;
			// Children exist only in picture mode; comm records come from getGroup.
			if(data != null && data.getType() == UploadInfoDataList.Type_pic)
			{
				ret = data.getPicinfoFromGroup(groupPosition, childPosition);
			}
			return ret;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			// Packs both positions into one id, e.g. group 2 with child 5 gives 205.
			return groupPosition * 100 + childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) 
		{
			View ret = null;
			if(data != null)
			{
				Context ctx = getContext();
				LayoutInflater lif = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				UploadInfo info = data.getPicinfoFromGroup(groupPosition, childPosition);
				// A child row is built only outside comm mode, and only when the group has a
				// picture at this position.
				if(info != null && data.getType() != UploadInfoDataList.Type_comm)
				{
					View view = convertView;
					if(convertView == null)
					{
						view = lif.inflate(R.layout.uploadinfoitem, null, false);
					}
					TextView title = (TextView)view.findViewById(R.id.nameText);
					TextView reason = (TextView)view.findViewById(R.id.reasonText);
					TextView time = (TextView)view.findViewById(R.id.dateText);
					// Child rows are titled by their position within the group, not by record
					// data.
					title.setText(createPicName(ctx, childPosition));
					// A missing or empty review reason hides the reason line; otherwise the reason
					// is shown in square brackets.
					if(info.checkReason == null || info.checkReason.length() == 0)
					{
						reason.setVisibility(View.GONE);
						reason.setText("");
					}
					else
					{
						reason.setVisibility(View.VISIBLE);
						reason.setText("[" + info.checkReason + "]");
					}
					if(info.offer_time != null)
					{
						time.setText(info.offer_time);
					}
					
					ret = view;
				}
			}
			
			return ret;
		}

		@Override
		public int getChildrenCount(int groupPosition) 
		{
			int ret = 0;
			if(data != null && data.getType() != UploadInfoDataList.Type_comm)
			{
				Vector<UploadInfoPicGroup> group = data.getGroup();
				if(group != null)
				{
					// The child count comes from looking up the group's id in the data list. It
					// does not use the group's imageCount, which only feeds the subtitle.
					UploadInfoPicGroup g = group.elementAt(groupPosition);
					Vector<UploadInfo> v =  data.getPicInfoFromGroup(g.id); 
					if(v != null)
					{
						ret = v.size();
					}
				}
			}
			
			return ret;
		}

		@Override
		public Object getGroup(int groupPosition) 
		{
			Object ret = null;
			
			if(data != null)
			{
				if(data.getType() == UploadInfoDataList.Type_comm)
				{
					Vector<UploadInfo> info = data.getAll();
					if(info != null)
					{
						if(groupPosition < info.size())
						{
							ret = info.elementAt(groupPosition);
						}
					}
				}
				else
				{
					Vector<UploadInfoPicGroup> group = data.getGroup();
					if(group != null)
					{
						ret = group.elementAt(groupPosition);
					}
				}
			}
			
			return ret;
		}

		@Override
		public int getGroupCount() 
		{
			int ret = 0;
			
			if(data != null)
			{
				if(data.getType() == UploadInfoDataList.Type_comm)
				{
					ret = data.count();
				}
				else
				{
					Vector<UploadInfoPicGroup> group = data.getGroup();
					if(group != null)
					{
						ret = group.size();
					}
				}
			}
			return ret;
		}

		@Override
		public long getGroupId(int groupPosition) 
		{
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) 
		{
			View ret = null;
			
			if(data == null)
			{
				//do nothing
			}
			else
			{
				if(data.getType() == UploadInfoDataList.Type_comm)
				{
					Vector<UploadInfo> info = data.getAll();
					if(info != null)
					{
						// Comm mode casts every entry of getAll to UploadInfoComm.
						UploadInfoComm comm = (UploadInfoComm)info.elementAt(groupPosition);
						Context ctx = getContext();
						LayoutInflater lif = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						// Tracks fresh inflation so that the shared click listener is attached
						// once per view; recycled views already carry it.
						boolean createNew = false;
						View view = convertView;
						
						if(view == null)
						{
							view = lif.inflate(R.layout.uploadinfoitem_comm, null, false);
							createNew = true;
						}
						LinearLayout ll = (LinearLayout)view;
						TextView name = (TextView)ll.findViewById(R.id.nameText);
						TextView date = (TextView)ll.findViewById(R.id.dateText);
						TextView reason = (TextView)ll.findViewById(R.id.checkText);
						TextView address = (TextView)ll.findViewById(R.id.addressText);
						ImageView image = (ImageView)ll.findViewById(R.id.captureImage);
						Button moreBtn = (Button)ll.findViewById(R.id.moreBtn);
						
						// The visibility of the capture image and the more button follows the
						// adapter flags on every bind, so recycled rows pick up flag changes.
						if(showCaptureBtn)
						{
							image.setVisibility(View.VISIBLE);
						}
						else
						{
							image.setVisibility(View.GONE);
						}
						if(showMoreButton)
						{
							moreBtn.setVisibility(View.VISIBLE);
						}
						else
						{
							moreBtn.setVisibility(View.GONE);
						}
						
						if(createNew)
						{
							moreBtn.setOnClickListener(btnClickListener);
						}
						
						if(comm.commName != null)
						{
							name.setText(comm.commName);
						}
						else
						{
							name.setText("");
						}
						
						if(comm.checkReason == null || comm.checkReason.length() == 0)
						{
							reason.setVisibility(View.GONE);
							reason.setText("");
						}
						else
						{
							reason.setText("[" + comm.checkReason + "]");
							reason.setVisibility(View.VISIBLE);
						}
						
						// The address is the city and then the street, separated by one space;
						// city "A" with street "B" gives "A B". When both are missing or empty,
						// the line is hidden.
						StringBuffer sb = new StringBuffer();
						if(comm.cityName != null && comm.cityName.length() != 0)
						{
							sb.append(comm.cityName);
						}
						
						if(comm.street != null && comm.street.length() != 0)
						{
							sb.append(" ");
							sb.append(comm.street);
						}
						
						if(sb.length() != 0)
						{
							address.setText(sb);
							address.setVisibility(View.VISIBLE);
						}
						else
						{
							address.setVisibility(View.GONE);
							address.setText("");
						}
						
						if(comm.offer_time == null || comm.offer_time.length() == 0)
						{
							date.setVisibility(View.GONE);
						}
						else
						{
							date.setText(comm.offer_time);
							date.setVisibility(View.VISIBLE);
						}
						
						ret = view;
					}
				}
				else
				{
					Vector<UploadInfoPicGroup> group = data.getGroup();
					if(group != null)
					{
						Context ctx = getContext();
						UploadInfoPicGroup item = group.elementAt(groupPosition);
						View view = convertView;
						
						if(view == null)
						{
							LayoutInflater lif = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							view = lif.inflate(R.layout.uploadinfogroup, null, false);
						}
						
						LinearLayout gl = (LinearLayout)view;
						TextView title = (TextView)gl.findViewById(R.id.title);
						TextView subTitle = (TextView)gl.findViewById(R.id.countText);
						ImageView img = (ImageView)gl.findViewById(R.id.jt);
						
						// A group with a null or empty name shows the unnamed string resource.
						if(item.name == null || item.name.length() == 0)
						{
							title.setText(ctx.getString(R.string.unnamed));
						}
						else
						{
							title.setText(item.name);
						}
						
						// The subtitle is "(" + count + picUnit + ")". When a city is set, three
						// spaces and the city follow. A count of zero or less shows 0.
						StringBuffer sb = new StringBuffer();
						sb.append("(");
						if(item.imageCount > 0)
						{
							sb.append(Integer.toString(item.imageCount));
						}
						else
						{
							sb.append("0");
						}
						sb.append(ctx.getString(R.string.picUnit));
						sb.append(")");
						
						if(item.cityName != null && item.cityName.length() != 0)
						{
							sb.append("   ");
							sb.append(item.cityName);
						}
						
						// Colours the subtitle by character range: the opening bracket grey, the
						// count red up to where picUnit starts, and the rest grey. For a count of
						// 12, the red range covers indexes 1 to 3.
						int index2 = sb.indexOf(ctx.getString(R.string.picUnit));
						SpannableString ss = new SpannableString(sb.toString());
						ForegroundColorSpan hui = new ForegroundColorSpan(ctx.getResources().getColor(R.color.huiText));
						ForegroundColorSpan red = new ForegroundColorSpan(ctx.getResources().getColor(R.color.red));
						ss.setSpan(hui, 0, 1, 0); 
						ss.setSpan(red, 1, index2, 0); 
						ss.setSpan(hui, index2, ss.length(), 0); 
						
						subTitle.setText(ss);
						// The arrow image reflects the expansion state that the list passes in on
						// each bind.
						if(isExpanded)
						{
							img.setImageResource(R.drawable.jtu);
						}
						else
						{
							img.setImageResource(R.drawable.jtd);
						}
						
						ret = view;
					}
				}
			}
			
			return ret;
		}

		@Override
		public boolean hasStableIds() 
		{
			// Ids are not stable because they are derived from positions.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}
	
	/**
	 * Builds a child title from the picture string and the one-based position, with a leading zero
	 * for indexes below 10. For example, index 2 gives picture + "03" and index 12 gives picture +
	 * "13".
	 */
	public String createPicName(Context ctx, int index)
	{
		String ret = null;
		if(index >= 10)
		{
			ret = ctx.getString(R.string.picture) + Integer.toString(index + 1);
		}
		else
		{
			ret = ctx.getString(R.string.picture) + "0" + Integer.toString(index + 1);
		}
		return ret;
	}
}
