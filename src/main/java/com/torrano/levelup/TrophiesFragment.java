/*
 * Lists the player's trophies that have at least one level, each row showing name, icon, level and
 * a line of the bonuses it grants. Once the activity exists, fillTrophyList copies the qualifying
 * trophies from the Inventory singleton into trophyList, and a TrophiesAdapter is bound over that
 * same list. The adapter rebuilds each row's bonus text on every getView call from the trophy's
 * attack, defence and per-damage-type modifiers, each scaled by the trophy level.
 */
package com.torrano.levelup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrano.levelup.models.Trophy;
import com.torrano.levelup.view.EnhancedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TrophiesFragment extends ListFragment {
    private final static String TAG = "TrophiesFragment";
    /**
     * Shared with the adapter by reference; fillTrophyList refills it in place rather than
     * replacing it.
     */
    private List<Trophy> trophyList = new ArrayList<>();

    public TrophiesFragment() { }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs on each activity creation, so the list is rebuilt from the Inventory every time.
        fillTrophyList();
        setListAdapter(new TrophiesAdapter(getActivity(), trophyList));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Row adapter over a trophy list that it holds by reference rather than copying.
     */
    public class TrophiesAdapter extends BaseAdapter {
        Context ctx;
        LayoutInflater lInflater;
        List<Trophy> trophies;

        TrophiesAdapter(Context context, List<Trophy> trophy) {
            ctx = context;
            trophies = trophy;
            lInflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // кол-во элементов
        @Override
        public int getCount() {
            return trophies.size();
        }

        // элемент по позиции
        @Override
        public Object getItem(int position) {
            return trophies.get(position);
        }

        // id по позиции
        @Override
        public long getItemId(int position) {

            // The id is simply the row position.
            return position;
        }

        // пункт списка
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView 1");
            ViewHolder viewHolder;
            // используем созданные, но не используемые view
            Trophy t = (Trophy) getItem(position);
            // A row is inflated and its views cached in a ViewHolder tag only when no recycled row
            // is offered; otherwise the cached holder is reused, which avoids repeated
            // findViewById lookups.
            if (convertView == null) {
                convertView = lInflater.inflate(R.layout.trophy_list_row, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.description = (TextView) convertView.findViewById(R.id.description);
                viewHolder.icon = (EnhancedImageView) convertView.findViewById(R.id.item_icon);
                convertView.setTag(viewHolder);
            }else
                viewHolder= (ViewHolder) convertView.getTag();
            String description = "";
            // A modifier of 1 means no bonus. Otherwise the part above 1 becomes a whole
            // percentage and is multiplied by the level: attack 1.5 at level 2 gives (int)(0.5 *
            // 100) = 50, shown as "+100% ". Defence below uses the same conversion.
            if(t.getAttackModifier() != 1) {
                int modifier = (int) ((t.getAttackModifier() - 1) * 100);
                description += getString(R.string.attack) + " +" + modifier * t.getLevel() + "% ";
            }
            if(t.getDefenceModifier() != 1) {
                int modifier = (int) ((t.getDefenceModifier() - 1) * 100);
                description += getString(R.string.defence) + " +" + modifier * t.getLevel() + "% ";
            }
            // Order must match the array from getDamageTypeModifiers: entry i is labelled with
            // damageTypeName[i], so a modifiers array longer than seven entries would index past
            // the end.
            String[] damageTypeName = {
                    getString(R.string.piercing),
                    getString(R.string.bludgeoning),
                    getString(R.string.toxic),
                    getString(R.string.slashing),
                    getString(R.string.fire),
                    getString(R.string.ice),
                    getString(R.string.magic)
            };
            double[] damageTypeModifiers = t.getDamageTypeModifiers();
            int i = 0;
            // Unlike attack and defence, these values are already percentages: 10.0 at level 3
            // prints "+30% ". Zero entries are skipped, but i still advances so later labels stay
            // aligned.
            for (double damageTypeModifier : damageTypeModifiers) {
                if(damageTypeModifier != 0){
                    String damageType = damageTypeName[i];
                    description += damageType + " " + getString(R.string.damage) + " +" +
                            (int)(damageTypeModifier * t.getLevel()) + "% ";
                }
                i++;
            }
            Log.d(TAG, "description = " + description);
            viewHolder.description.setText(description);
            viewHolder.title.setText(t.getName());
            // The image loader gets a drawable resource URI built from the trophy's image id.
            ImageLoader.getInstance().displayImage("drawable://" + t.getImageId(getActivity()), viewHolder.icon.getImageView());
            viewHolder.icon.setEnhancesVisible(View.VISIBLE);
            // Passes the trophy level to the icon's enhancement display.
            viewHolder.icon.setEnhancesWithoutPlus(t.getLevel());

            return convertView;
        }
        private class ViewHolder{
            TextView title;
            TextView description;
            EnhancedImageView icon;
        }
    }

    private void fillTrophyList() {
        // Clearing first keeps a repeated call from adding the same trophies twice.
        if (!trophyList.isEmpty()) {
            trophyList.clear();
        }
        Inventory inventory = Inventory.getInstance(getActivity());
        List<Trophy> trophies = inventory.getTrophies(getActivity());
        for(Trophy t : trophies){
            // Only trophies with a level above zero are listed.
            if(t.getLevel() > 0) {
                trophyList.add(t);
            }
        }
    }
}
