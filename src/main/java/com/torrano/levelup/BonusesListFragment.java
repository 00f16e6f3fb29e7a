/*
 * Lists the player's bonus items that have a count above zero and opens a BonusDialogFragment for
 * the tapped row. onActivityCreated copies Inventory's bonuses into visibleItems, filtering out
 * items with count zero; the adapter and onItemClick both index that same list, so row positions
 * match items. ItemsAdapter reuses row views and caches their child views in a ViewHolder.
 */
package com.torrano.levelup;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrano.levelup.dialogs.BonusDialogFragment;
import com.torrano.levelup.models.Item;

import java.util.ArrayList;
import java.util.List;

public class BonusesListFragment extends ListFragment implements AdapterView.OnItemClickListener {

  private static final String TAG = "BonusesListFragment";

  /**
   * Every bonus from the inventory, including those with count zero.
   */
  private List<Item> bonuses;

  /**
   * Filled once in onActivityCreated; count changes made later do not appear until the fragment is
   * recreated.
   */
  private ArrayList<Item> visibleItems;

  public static BonusesListFragment newInstance() {
    BonusesListFragment fragment = new BonusesListFragment();
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // ListFragment's getListView needs this layout to hold a ListView with the id
    // android.R.id.list.
    return inflater.inflate(R.layout.fragment_tab, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    bonuses = Inventory.getInstance(getActivity()).getBonuses();
    visibleItems = new ArrayList<>();
    for (Item item : bonuses) {
      Log.d(TAG, item.getName() + ": " + item.getCount());
      // An item with count 0 is still logged but gets no row.
      if (item.getCount() > 0) {
        visibleItems.add(item);
      }
    }
    ItemsAdapter adapter = new ItemsAdapter(getActivity(), visibleItems);
    // The click listener is set on the ListView, so taps go to this fragment's onItemClick.
    getListView().setAdapter(adapter);
    getListView().setOnItemClickListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // The position is in visibleItems, the list the adapter was built over.
    BonusDialogFragment.newInstance(visibleItems.get(position)).show(getFragmentManager(), "item_dialog");
  }

  public class ItemsAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<Item> objects;

    ItemsAdapter(Context context, ArrayList<Item> items) {
      ctx = context;
      objects = items;
      lInflater = (LayoutInflater) ctx
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
      return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
      return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
      // Row ids are just positions, so an id does not identify an item once the list changes.
      return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // используем созданные, но не используемые view
      View view;
      ViewHolder holder;
      // A new row is inflated only when there is no recycled view; the holder is stored as the tag
      // so reused rows skip findViewById.
      if (convertView == null) {
        view = lInflater.inflate(R.layout.item_list_row, parent, false);
        holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.count = (TextView) view.findViewById(R.id.count);
        holder.icon = (ImageView) view.findViewById(R.id.item_icon);
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (ViewHolder) view.getTag();

      }

      Item item = (Item) getItem(position);

      holder.title.setText(item.getName());
      holder.icon.setImageResource(item.getImageId(getActivity()));

      // The count is converted to a String because setText with an int would be read as a string
      // resource id.
      holder.count.setText(String.valueOf(item.getCount()));

      return view;
    }

    private class ViewHolder {
      TextView title;
      TextView count;
      ImageView icon;
    }

  }

}
