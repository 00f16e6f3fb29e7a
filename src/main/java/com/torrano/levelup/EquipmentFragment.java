/*
 * Shows a list of equipment items read from an XML resource, one row each, with each item's level
 * and enhance count kept in SharedPreferences under the item's marker plus "_level" and
 * "_enhance". Each row's upgrade and enhance buttons open dialogs. When a dialog reports success
 * through onUpgrade or onEnhance, the adapter raises the stored counter, sets a one-shot blink
 * flag, rebinds just that row through getView and tells the OnByuNewGearListener. The
 * alreadyClicked flag is set when the upgrade dialog opens and cleared in onDismiss, which keeps a
 * second upgrade dialog from opening meanwhile.
 */
package com.torrano.levelup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrano.levelup.dialogs.EnhanceDialogFragment;
import com.torrano.levelup.dialogs.UpgradeDialogFragment;
import com.torrano.levelup.models.Equipment;
import com.torrano.levelup.models.EquipmentParameters;
import com.torrano.levelup.view.EnhancedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EquipmentFragment extends ListFragment {
    private static final String TAG = "EquipmentFragment";
    /**
     * True while an upgrade dialog is open; every row's upgrade listener shares it, and only the
     * adapter's onDismiss callback clears it.
     */
    private boolean alreadyClicked = false;
    private List<Equipment> equipmentList;
    /**
     * Called after each successful upgrade or enhance; onAttach fills it from the host activity,
     * the setter can replace it, and a null value makes the adapter skip the call.
     */
    private OnByuNewGearListener onByuNewGearListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is rebuilt from the XML resource each time the activity is created, and getView
        // reads levels from preferences on every bind rather than from these objects.
        equipmentList = Equipment.fromXML(getActivity(), R.xml.equipment);

        setListAdapter(new EquipmentAdapter(getActivity(), equipmentList));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails with a
        // ClassCastException naming the context.
        try {
            onByuNewGearListener = (OnByuNewGearListener)getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnByuNewGearListener");
        }
    }

    public void setOnByuNewGearListener(OnByuNewGearListener onByuNewGearListener) {
        this.onByuNewGearListener = onByuNewGearListener;
    }

    public class EquipmentAdapter extends BaseAdapter implements UpgradeDialogFragment.onUpgradeListener, EnhanceDialogFragment.onEnhanceListener {
        Context ctx;
        LayoutInflater lInflater;
        List<Equipment> equipment;
        /**
         * One-shot flag: onUpgrade and onEnhance set it, and the next getView call that starts the
         * blink animation clears it.
         */
        private boolean shouldBlink = false;

        EquipmentAdapter(Context context, List<Equipment> equipment) {
            ctx = context;
            this.equipment = equipment;
            lInflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // кол-во элементов
        @Override
        public int getCount() {
            return equipment.size();
        }

        // элемент по позиции
        @Override
        public Object getItem(int position) {
            return equipment.get(position);
        }

        // id по позиции
        @Override
        public long getItemId(int position) {
            // Position doubles as the id; the list is not reordered here.
            return position;
        }

        // пункт списка
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView 1");
            View view = convertView;
            SharedPreferences settings = ctx.getSharedPreferences("prefs",	Context.MODE_PRIVATE);
            final ViewHolder holder;
            final Equipment equipment = (Equipment)getItem(position);
            // Both counters default to 0 for an item never stored: level 0 means no item, and
            // level n uses parameter entry n - 1.
            final int level = settings.getInt(equipment.getMarker()+"_level", 0);
            final int enhance = settings.getInt(equipment.getMarker()+"_enhance", 0);

            // Rows are recycled: a new view has its children looked up once and cached in a
            // ViewHolder tag, while a reused one takes them back from the tag, so every widget
            // below must be set again on each call.
            if (view == null) {
                view = lInflater.inflate(R.layout.equipment_list_row, parent, false);
                holder = new ViewHolder();
                holder.layout = (LinearLayout) view.findViewById(R.id.linear_layout);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.description = (TextView) view.findViewById(R.id.description);
                holder.upgrade = (ImageButton) view.findViewById(R.id.upgrade);
                holder.enhance = (ImageButton) view.findViewById(R.id.enhance);
                holder.icon = (EnhancedImageView) view.findViewById(R.id.item_icon);
                holder.blink = view.findViewById(R.id.blink);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            final ImageLoader imageLoader = ImageLoader.getInstance();
            // The image depends on the level, so an upgrade changes the icon on the next bind.
            String drawableId = "drawable://" + equipment.getImageId(getActivity(), level);
            imageLoader.displayImage(drawableId, holder.icon.getImageView());
            // Badges are hidden at 0 so that a recycled row does not keep another item's enhance
            // count.
            if (enhance == 0) {
                holder.icon.setEnhancesVisible(View.GONE);
            } else {
                holder.icon.setEnhancesVisible(View.VISIBLE);
                holder.icon.setEnhances(enhance);
            }

            holder.upgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores taps while an upgrade dialog from any row is open.
                    if (alreadyClicked) {
                        return;
                    }
                    // The parameter entry at index level belongs to the next level: with 3
                    // entries, level 2 opens the dialog for entry 2 and target level 3, while
                    // level 3 gets the max-level toast.
                    if (equipment.getEquipmentParameterses().size() > level) {
                        alreadyClicked = true;
                        UpgradeDialogFragment upgradeDialogFragment = UpgradeDialogFragment.newInstance(equipment.getEquipmentParameterses().get(level),
                                equipment.getMarker(), level + 1, position);
                        upgradeDialogFragment.setOnUpgradeListener(EquipmentAdapter.this);
                        upgradeDialogFragment.show(getFragmentManager(), "upgrade_dialog");
                    } else {
                        Toast.makeText(ctx, R.string.max_item_level, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.enhance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The enhance button is visible only when level is at least 1, so level - 1
                    // indexes the current level's entry; the dialog gets the current level and
                    // enhance count.
                    EnhanceDialogFragment fragment = EnhanceDialogFragment.newInstance(equipment.getEquipmentParameterses().get(level - 1),
                            equipment.getMarker(), level, enhance, position);
                    fragment.setOnEnhanceListener(EquipmentAdapter.this);
                    fragment.show(getFragmentManager(), "enhance_dialog");
                }
            });

            // A recycled row may have hidden the upgrade button for a max-level item.
            holder.upgrade.setVisibility(View.VISIBLE);
            if (level == 0) {
                holder.title.setText(R.string.no_item);
                holder.description.setText("");
                holder.enhance.setVisibility(View.GONE);
            } else {
                // At or past the last parameter entry there is nothing to upgrade to, so the
                // button is hidden.
                if (level >= equipment.getEquipmentParameterses().size()) {
                    holder.upgrade.setVisibility(View.GONE);
                }
                holder.enhance.setVisibility(View.VISIBLE);

                // The title resource is looked up by a name built from marker and level: marker m
                // at level 2 resolves the string named m_2.
                int id = ctx.getResources().getIdentifier(equipment.getMarker() + "_" + level, "string", ctx.getPackageName());
                holder.title.setText(ctx.getResources().getString(id));
                String description = "";
                // Each nonzero stat is scaled by enhance + 1, so attack 5 with enhance 2 shows
                // "+15"; stats of zero are left out.
                EquipmentParameters params = equipment.getEquipmentParameterses().get(level - 1);
                if (params.getAttack() != 0) {
                    description += getString(R.string.attack) + " +" + params.getAttack() * (enhance + 1) + "  ";
                }
                if(params.getDefence() != 0) {
                    description += getString(R.string.defence) + " +" + params.getDefence() * (enhance + 1) + "  ";
                }
                if (params.getHp() != 0) {
                    description += getString(R.string.hp) + " +" + params.getHp() * (enhance + 1) + "  ";
                }
                if (params.getIntuition() != 0) {
                    description += getString(R.string.intuition) + " +" + params.getIntuition() * (enhance + 1);
                }

                Log.d(TAG, "description = " + description);
                holder.description.setText(description);
            }

            // The blink plays on the row bound first after the flag is set; onUpgrade and
            // onEnhance arrange this by calling getView for the changed row right away.
            if (isShouldBlink()) {
                final Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.blink);
                animation.setAnimationListener(new Animation.AnimationListener() {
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
                holder.blink.startAnimation(animation);
                // Cleared at once so that later binds, such as while scrolling, do not blink
                // again.
                setShouldBlink(false);
            }

            return view;
        }

        public boolean isShouldBlink() {
            return shouldBlink;
        }

        public void setShouldBlink(boolean shouldBlink) {
            this.shouldBlink = shouldBlink;
        }

        // класс-"обертка" для более быстрой работы ListView
        private class ViewHolder {
            LinearLayout layout;
            TextView title;
            TextView description;
            ImageButton upgrade;
            ImageButton enhance;
            EnhancedImageView icon;
            View blink;
        }

        @Override
        public void onUpgrade(int position) {
            Log.d(TAG, "onUpgrade(" + position + ")");
            SharedPreferences settings = getActivity().getSharedPreferences("prefs",	Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Level goes up by one and enhance resets to 0, so level 2 with enhance 3 becomes
            // level 3 with enhance 0; apply updates the in-memory preferences at once, so the
            // rebind below already sees the new values.
            int newLevel = settings.getInt(((Equipment) getItem(position)).getMarker() + "_level", 0) + 1;
            editor.putInt(((Equipment) getItem(position)).getMarker() + "_level", newLevel);
            editor.putInt(((Equipment) getItem(position)).getMarker() + "_enhance", 0);
            editor.apply();
            setShouldBlink(true);
            // Rebinds the row by calling getView with the row's child view (children are counted
            // from the first visible row) as convertView. This refreshes it and plays the blink
            // without notifying the whole list.
            getListView().getAdapter().getView(position,
                    getListView().getChildAt(position - getListView().getFirstVisiblePosition()), getListView());
            if (onByuNewGearListener != null) {
                onByuNewGearListener.onBuyNewGear();
            }
        }

        @Override
        public void onDismiss() {
            // Lets the upgrade button open a dialog again.
            alreadyClicked = false;
        }

        @Override
        public void onEnhance(int position) {
            Log.d(TAG, "onEnhance(" + position + ")");
            SharedPreferences settings = getActivity().getSharedPreferences("prefs",	Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Only the enhance count rises, for example from 1 to 2, so the description multiplier
            // goes from 2 to 3 while the level stays the same.
            int newEnhance = settings.getInt(((Equipment) getItem(position)).getMarker() + "_enhance", 0) + 1;
            editor.putInt(((Equipment) getItem(position)).getMarker() + "_enhance", newEnhance);
            editor.apply();
            setShouldBlink(true);
            // The same single-row rebind as in onUpgrade, which picks up the new badge count and
            // description.
            getListView().getAdapter().getView(position,
                    getListView().getChildAt(position - getListView().getFirstVisiblePosition()), getListView());
            if (onByuNewGearListener != null) {
                onByuNewGearListener.onBuyNewGear();
            }
        }
    }

    /**
     * Implemented by the host activity and called after each upgrade or enhance.
     */
    public interface OnByuNewGearListener {
        void onBuyNewGear();
    }
}
