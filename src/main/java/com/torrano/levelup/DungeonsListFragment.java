/*
 * Shows the dungeons read from an XML resource as a list and starts an adventure in the tapped
 * one, gated by stored energy and per-dungeon unlock flags. The adapter binds each row from the
 * Dungeon model and from SharedPreferences entries keyed by the dungeon's marker. Locked rows open
 * an unlock dialog whose callback marks the adapter to blink and rebinds that row. An item click,
 * real or performed by a row button, checks Energy, tells the host through the listener and starts
 * AdventureActivity with a location chosen by position; with no energy it shows a dialog instead.
 * The host activity must implement the listener, which onAttach checks.
 */
package com.torrano.levelup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrano.levelup.dialogs.EnergyEmptyDialogFragment;
import com.torrano.levelup.dialogs.UnlockDialogFragment;
import com.torrano.levelup.models.Dungeon;
import com.torrano.levelup.view.EnhancedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DungeonsListFragment extends ListFragment {

  private static final String TAG = "DungeonsListFragment";
  /**
   * Set in onAttach and cleared in onDetach, so clicks after detach skip the callback.
   */
  private DungeonListFragmentListener dungeonListFragmentListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d(TAG, "onCreateView");
    return inflater.inflate(R.layout.fragment_dungeons, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onCreateView, so getListView finds the inflated list; fragment_dungeons must hold
    // a ListView with Android's list id or getListView throws.
    List<Dungeon> dungeons = Dungeon.fromXML(getActivity(), R.xml.dungeons);
    DungeonsAdapter dungeonsAdapter = new DungeonsAdapter(getActivity(), dungeons);
    getListView().setAdapter(dungeonsAdapter);
    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only reads the energy; nothing here spends it.
        if (Energy.getInstance(getActivity()).getEnergy() > 0) {
          // Locations are matched to rows by position, so the array must follow the order of
          // dungeons.xml and have at least as many entries; a shorter array throws
          // ArrayIndexOutOfBoundsException for the later rows.
          String[] locationArray = getResources().getStringArray(R.array.locations);
          Intent intent = new Intent(getActivity(), AdventureActivity.class);
          intent.putExtra("location_key", locationArray[position]);
          // The listener is told before the new activity is started.
          if (dungeonListFragmentListener != null) {
            dungeonListFragmentListener.onGoToDungeon();
          }
          startActivity(intent);
        } else {
          EnergyEmptyDialogFragment newFragment = EnergyEmptyDialogFragment.newInstance();
          newFragment.show(getFragmentManager(), "energy_empty_dialog");
        }
      }
    });
  }

  public interface DungeonListFragmentListener {
    void onGoToDungeon();
  }

  /**
   * Adapter over a fixed list that implements the unlock callback, so the dialog can report which
   * row to refresh.
   */
  public class DungeonsAdapter extends BaseAdapter implements UnlockDialogFragment.OnUnlockListener {

    Context ctx;
    LayoutInflater lInflater;
    List<Dungeon> dungeons;
    /**
     * One-shot flag set by onUnlock and cleared by the next getView that sees it.
     */
    private boolean shouldBlink;

    DungeonsAdapter(Context context, List<Dungeon> dungeons) {
      ctx = context;
      this.dungeons = dungeons;
      lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
      return dungeons.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
      return dungeons.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
      // The adapter has no way to reorder its list, so the position serves as a stable id.
      return position;
    }

    // пункт списка
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      Log.d(TAG, "getView 1");
      // используем созданные, но не используемые view
      final Dungeon dungeon = (Dungeon) getItem(position);

      ViewHolder holder;
      // A null convertView means no recycled row was offered, so a row is inflated and its
      // children cached in a holder tag. Otherwise the cached holder is reused, and every field
      // below must be reset because it may hold another dungeon's state.
      if (convertView == null) {
        convertView = lInflater.inflate(R.layout.dungeon_list_row, parent, false);
        holder = new ViewHolder();
        holder.layout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.button = (Button) convertView.findViewById(R.id.upgrade);
        holder.icon = (EnhancedImageView) convertView.findViewById(R.id.item_icon);
        holder.lock = (ImageView) convertView.findViewById(R.id.lock);
        holder.blink = convertView.findViewById(R.id.blink);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      holder.title.setText(dungeon.getName(getActivity()));
      // Row 0 also tints the whole list, so space below the rows takes the first dungeon's color;
      // this is redone whenever row 0 is bound.
      if (position == 0) {
        getListView().setBackgroundColor(dungeon.getBgColor());
      }
      holder.layout.setBackgroundColor(dungeon.getBgColor());
      ImageLoader.getInstance().displayImage("drawable://" + dungeon.getImageId(getActivity()),
          holder.icon.getImageView());

      // The key is the marker plus "_stage" (marker "cave" reads "cave_stage") and defaults to 0.
      // Zero hides the badge; any other value shows it bottom-right in white with no plus sign.
      int stageEnhance = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE)
          .getInt(dungeon.getMarker() + "_stage", 0);
      if (stageEnhance == 0) {
        holder.icon.setEnhancesVisible(View.GONE);
      } else {
        holder.icon.setLevelBackground(R.drawable.stage_background);
        holder.icon.setLevelTextColor(ContextCompat.getColor(ctx, android.R.color.white));
        holder.icon.setLevelGravity(Gravity.BOTTOM | Gravity.RIGHT);
        holder.icon.setEnhancesVisible(View.VISIBLE);
        holder.icon.setEnhancesWithoutPlus(stageEnhance);
      }

      // A missing unlock flag counts as locked.
      if (ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE)
          .getBoolean(dungeon.getMarker() + "_unlocked", false)) {
        holder.lock.setVisibility(View.GONE);
        // A recycled row may still show a locked dungeon's label.
        holder.button.setText(ctx.getResources().getString(R.string.go));
        holder.button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // An unlocked row's button performs the list's item click; the row itself takes no
            // tap (dungeon_list_row.xml makes it clickable).
            getListView().performItemClick(holder.button, position, getItemId(position));
          }
        });
      } else {
        holder.lock.setVisibility(View.VISIBLE);
        holder.button.setText(ctx.getResources().getString(R.string.unlock));
        holder.button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The dialog is given the position so that onUnlock can receive it back.
            UnlockDialogFragment fragment = UnlockDialogFragment.newInstance(dungeon, position);
            // The adapter, not the fragment, receives the unlock callback.
            fragment.setOnUnlockListener(DungeonsAdapter.this);
            fragment.show(getFragmentManager(), "unlock_dialog");
          }
        });
      }

      // shouldBlink is one-shot: the first row bound while it is set blinks and gets a "go" button
      // that performs the row's item click.
      if (isShouldBlink()) {
        Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.blink);
        // The blink view is visible only between the animation's start and end callbacks.
        anim.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
            holder.blink.setVisibility(View.VISIBLE);
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            holder.blink.setVisibility(View.GONE);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
        });
        holder.blink.startAnimation(anim);
        holder.button.setText(getString(R.string.go));

        holder.button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            getListView().performItemClick(holder.button, position, getItemId(position));
          }
        });
        // Clearing here limits the blink to this one call; later getView calls bind the row
        // normally.
        setShouldBlink(false);
      }

      return convertView;
    }

    public boolean isShouldBlink() {
      return shouldBlink;
    }

    public void setShouldBlink(boolean shouldBlink) {
      this.shouldBlink = shouldBlink;
    }


    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
      Button button;
      ImageView lock;
      TextView title;
      EnhancedImageView icon;
      LinearLayout layout;
      View blink;
    }

    @Override
    public void onUnlock(int position) {
      Log.d(TAG, "onUnlock(" + position + ")");
      // The flag must be set before the rebind below for the row to blink. With first visible
      // position 3, unlocking position 5 rebinds child 2. If the row has scrolled off, getChildAt
      // returns null, so a fresh row is inflated and discarded while the flag is still cleared.
      setShouldBlink(true);
      // Rebinds the row directly rather than notifying the adapter, so the one-shot blink lands on
      // this call; a non-null convertView is updated in place and the returned view is discarded.
      // Children are counted from the first visible row.
      getListView().getAdapter().getView(position,
          getListView().getChildAt(position - getListView().getFirstVisiblePosition()), getListView());
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    try {
      // The context is the host activity; a host that lacks the interface fails here with a
      // clearer message.
      dungeonListFragmentListener = (DungeonListFragmentListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString()
          + " must implement DungeonListFragmentListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Drops the activity reference so it is neither called nor kept after detach.
    dungeonListFragmentListener = null;
  }
}
