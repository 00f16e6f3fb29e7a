/*
 * Shows one randomly chosen location screen of an adventure. onCreateView either restores the
 * image, monster names, revealed-hint flags and potion cooldown from saved state, or picks a fresh
 * image from a string array resource named after the location and rolls a monster for each exit.
 * The last three characters of the image name list its exits; hideExcessArrows hides the other
 * arrows and may reveal a monster hint for each remaining exit. Arrow clicks disable every arrow
 * and notify the host activity through OnFragmentButtonsClickedListener. PotionsAdapter drives a
 * drop-down list of location potions; drinking one starts a cooldown on the potion button.
 */
package com.torrano.levelup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torrano.levelup.dialogs.ConfirmDialog;
import com.torrano.levelup.models.Player;
import com.torrano.levelup.models.Potion;
import com.torrano.levelup.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class AdventureFragment extends Fragment {
    /**
     * Set from the arguments in onAttach, which runs before onCreateView. It names the string
     * array of images and is passed to Utils.getMonsterNameFrom as the monster source.
     */
    private String location;
    /**
     * When true, images come from the array named location + "_crypt" instead of location.
     */
    private boolean isCrypt = false;
    /**
     * Chosen image name. It is the file name (plus ".jpg") under files/img, and its last three
     * characters encode the exits.
     */
    private String imageName;
    private final String TAG = "AdventureFragment";

    /**
     * Monster name per exit, or null when the roll gave none; a non-null name is reported to the
     * host as "monster_" + name.
     */
    private String leftMonster, forwardMonster, rightMonster;
    /**
     * Whether each exit's hint was revealed, saved so that a restore shows the same hints instead
     * of rolling detection again.
     */
    private boolean leftMonsterShow = false, forwardMonsterShow = false, rightMonsterShow = false;
    /**
     * Tells hideExcessArrows whether to replay the saved hint flags or roll detection afresh.
     */
    private boolean loadedFromSavedState = false;

    @BindView(R.id.imageView) ImageView imageView;
    @BindView(R.id.left) ImageView leftArrow;
    @BindView(R.id.forward) ImageView forwardArrow;
    @BindView(R.id.right) ImageView rightArrow;
    @BindView(R.id.left_tip) ImageView leftTip;
    @BindView(R.id.forward_tip) ImageView forwardTip;
    @BindView(R.id.right_tip) ImageView rightTip;
    @BindView(R.id.root_layout) RelativeLayout rootLayout;
    @BindView(R.id.potions_button) ImageButton potionsButton;
    @BindView(R.id.potions_recycler_view) RecyclerView potionsRecyclerView;

    private OnFragmentButtonsClickedListener mListener;

    private ArrayList<Potion> potions;
    private boolean potionsExpanded = false;
    /**
     * Potions can be opened only while this is zero or below. Drinking sets it to
     * Constants.POTIONS_COOLDOWN, a fresh build decrements it once, and saved state carries it
     * across restores.
     */
    private int potionsCooldown = 0;

    private enum Position {left, forward, right}

    public AdventureFragment() {
    }

    /**
     * The argument keys here must match those read back in onAttach; a fragment built without them
     * fails there on getArguments.
     */
    public static AdventureFragment newInstance(String location, boolean isCrypt) {
        AdventureFragment fragment = new AdventureFragment();
        Bundle args = new Bundle();
        args.putString("location_key", location);
        args.putBoolean("is_crypt_key", isCrypt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_adventure, container, false);
        ButterKnife.bind(this, rootView);

        // Keys match those written in onSaveInstanceState. An absent monster key makes
        // Bundle.getString return null, which means no monster on that exit.
        if (savedInstanceState != null) {
            loadedFromSavedState = true;

            imageName = savedInstanceState.getString("location_name");

            leftMonster = savedInstanceState.getString("left_monster");
            forwardMonster = savedInstanceState.getString("forward_monster");
            rightMonster = savedInstanceState.getString("right_monster");
            leftMonsterShow = savedInstanceState.getBoolean("left_monster_show");
            forwardMonsterShow = savedInstanceState.getBoolean("forward_monster_show");
            rightMonsterShow = savedInstanceState.getBoolean("right_monster_show");
            potionsCooldown = savedInstanceState.getInt("cooldown");
        } else {
            potionsCooldown--;
            loadedFromSavedState = false;

            String[] list;
            if (!isCrypt) {
                // getIdentifier resolves an array resource named after the location, and nextInt
                // picks an index in [0, length). An empty array would make nextInt throw.
                list = getResources().getStringArray(getResources().getIdentifier(location, "array", getActivity().getPackageName()));
                int randomIndex = new Random().nextInt(list.length);
                imageName = list[randomIndex];

                // Only in the desert: picking the last entry tells the activity to enter crypt
                // mode, and picking the last crypt entry tells it to leave. This fragment's own
                // isCrypt is left unchanged.
                if (location.equals("desert")) {
                    if (randomIndex == list.length - 1) { // enter crypt
                        ((AdventureActivity) getActivity()).setCrypt(true);
                    }
                }
            } else {
                list = getResources().getStringArray(getResources().getIdentifier(location + "_crypt", "array", getActivity().getPackageName()));
                int randomLocationIndex = new Random().nextInt(list.length);
                imageName = list[randomLocationIndex];

                if (location.equals("desert")) {
                    if (randomLocationIndex == list.length - 1) {
                        ((AdventureActivity) getActivity()).setCrypt(false);
                    }
                }
            }

            // Monsters are rolled only on a fresh build, so restores keep the same encounters.
            generateMonsters();
        }

        File imageDir = new File(getActivity().getFilesDir() + "/img");
        File imagePathFile = new File(imageDir.getAbsolutePath() + "/" + imageName + ".jpg");
        ImageLoader.getInstance().displayImage("file://" + imagePathFile.getAbsolutePath(), imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.d("onLoadingComplete", "BMP size: " + loadedImage.getHeight() + "x" + loadedImage.getWidth());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Takes the last three characters as the exit code. For example, a name ending in "xfr"
        // hides only the left arrow and tip. A name shorter than three characters would throw
        // here.
        hideExcessArrows(imageName.substring(imageName.length() - 3));

        // With no potions the button is hidden and the list is never set up, so the list code
        // below assumes at least one potion.
        potions = Inventory.getInstance(getContext()).getLocationPotions();
        if (potions.isEmpty()) {
            potionsButton.setVisibility(View.GONE);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            potionsRecyclerView.setLayoutManager(layoutManager);
            DividerItemDecoration horizontalDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
            Drawable itemDecorator = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.primary));
            horizontalDecoration.setDrawable(itemDecorator);
            potionsRecyclerView.addItemDecoration(horizontalDecoration);

            PotionsAdapter potionsAdapter = new PotionsAdapter(potions);
            potionsRecyclerView.setAdapter(potionsAdapter);

            // The activated state shows that potions are available on this screen.
            if (potionsCooldown <= 0) {
                potionsButton.setActivated(true);
            }
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");

        // Monster names are written only when non-null, so the absent key restores as null.
        outState.putString("location_name", imageName);

        if (leftMonster != null) outState.putString("left_monster", leftMonster);
        if (forwardMonster != null) outState.putString("forward_monster", forwardMonster);
        if (rightMonster != null) outState.putString("right_monster", rightMonster);

        outState.putBoolean("left_monster_show", leftMonsterShow);
        outState.putBoolean("forward_monster_show", forwardMonsterShow);
        outState.putBoolean("right_monster_show", rightMonsterShow);

        outState.putInt("cooldown", potionsCooldown);

        super.onSaveInstanceState(outState);
    }

    /**
     * Each exit rolls independently against Constants.CHANCE_OF_MONSTER_ATTACK, so any combination
     * from zero to three monsters can occur. Exits the image lacks are rolled too, but their
     * arrows are hidden.
     */
    private void generateMonsters() {
        if (Utils.chance(Constants.CHANCE_OF_MONSTER_ATTACK)) leftMonster = Utils.getMonsterNameFrom(getActivity(), location);
        if (Utils.chance(Constants.CHANCE_OF_MONSTER_ATTACK)) forwardMonster = Utils.getMonsterNameFrom(getActivity(), location);
        if (Utils.chance(Constants.CHANCE_OF_MONSTER_ATTACK)) rightMonster = Utils.getMonsterNameFrom(getActivity(), location);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        location = getArguments().getString("location_key");
        isCrypt = getArguments().getBoolean("is_crypt_key");
        try {
            // The host activity must implement the listener, or attaching fails with a
            // ClassCastException.
            mListener = (OnFragmentButtonsClickedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; each arrow handler checks for null before calling it.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops a second move from being reported while the host handles the first.
     */
    private void disableArrows() {
        leftArrow.setEnabled(false);
        forwardArrow.setEnabled(false);
        rightArrow.setEnabled(false);
    }

    @OnClick(R.id.potions_button)
    public void potionsButtonClicked() {
        Log.d(TAG, "potions button clicked. potionsExpanded = " + potionsExpanded);
        // The list toggles only when the cooldown has run out; otherwise a toast asks the player
        // to wait.
        if (potionsCooldown <= 0) {
            if (potionsExpanded) {
                Utils.collapse(potionsRecyclerView);
                potionsExpanded = !potionsExpanded;
            } else {
                // Expands to the potions_list_height dimension, truncated to whole pixels by the
                // int cast.
                Utils.expand(potionsRecyclerView, (int) getContext().getResources().getDimension(R.dimen.potions_list_height));
                potionsExpanded = !potionsExpanded;
            }
        } else {
            Toast.makeText(getContext(), "Wait for the next location", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With a monster, "monster_" + name goes to onLeftButtonClicked. Without one, this handler,
     * like the other two, calls onForwardButtonClicked(null).
     */
    @OnClick(R.id.left)
    public void onLeftButtonClicked() {
        if (mListener != null) {
            disableArrows();
            if (leftMonster != null) {
                mListener.onLeftButtonClicked("monster_" + leftMonster);
            } else {
                mListener.onForwardButtonClicked(null);
            }
        }
    }

    @OnClick(R.id.forward)
    public void onForwardButtonClicked() {
        if (mListener != null) {
            disableArrows();
            if (forwardMonster != null) {
                mListener.onForwardButtonClicked("monster_" + forwardMonster);
            } else {
                mListener.onForwardButtonClicked(null);
            }
        }
    }

    @OnClick(R.id.right)
    public void onRightButtonClicked() {
        if (mListener != null) {
            disableArrows();
            if (rightMonster != null) {
                mListener.onRightButtonClicked("monster_" + rightMonster);
            } else {
                mListener.onForwardButtonClicked(null);
            }
        }
    }

    /**
     * Marks the hint as revealed so it survives a restore. If a monster is present, it loads the
     * drawable whose resource name equals the monster name, scaled to fit 60x60 without binding to
     * a view, and puts it in the tip once loaded. Otherwise it hides the tip, which shows the exit
     * as empty.
     */
    private void setIntuitionFor(Position position) {
        switch (position) {
            case left:
                leftMonsterShow = true;
                if (leftMonster != null) {
                    Log.d(TAG, "leftMonster = " + leftMonster);
                    ImageLoader.getInstance().displayImage(
                            "drawable://" + getResources().getIdentifier("drawable/" + leftMonster, "drawable", getActivity().getPackageName()),
                            new NonViewAware(new ImageSize(60, 60), ViewScaleType.FIT_INSIDE),
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    Log.d(TAG, "loadedImage size: " + loadedImage.getWidth() + "x" + loadedImage.getHeight());
                                    leftTip.setImageBitmap(loadedImage);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            }
                    );
                } else {
                    leftTip.setVisibility(View.GONE);
                }
                break;
            case forward:
                forwardMonsterShow = true;
                if (forwardMonster != null) {
                    Log.d(TAG, "forwardMonster = " + forwardMonster);
                    ImageLoader.getInstance().displayImage(
                            "drawable://" + getResources().getIdentifier("drawable/" + forwardMonster, "drawable", getActivity().getPackageName()),
                            new NonViewAware(new ImageSize(60, 60), ViewScaleType.FIT_INSIDE),
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    Log.d(TAG, "loadedImage2 size: " + loadedImage.getWidth() + "x" + loadedImage.getHeight());
                                    forwardTip.setImageBitmap(loadedImage);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            }
                    );
                } else {
                    forwardTip.setVisibility(View.GONE);
                }
                break;
            case right:
                rightMonsterShow = true;
                if (rightMonster != null) {
                    Log.d(TAG, "rightMonster = " + rightMonster);
                    ImageLoader.getInstance().displayImage(
                            "drawable://" + getResources().getIdentifier("drawable/" + rightMonster, "drawable", getActivity().getPackageName()),
                            new NonViewAware(new ImageSize(60, 60), ViewScaleType.FIT_INSIDE),
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    Log.d(TAG, "loadedImage3 size: " + loadedImage.getWidth() + "x" + loadedImage.getHeight());
                                    rightTip.setImageBitmap(loadedImage);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            }
                    );
                } else {
                    rightTip.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * For each of l, f and r, a missing letter hides the arrow and tip. A present letter either
     * replays the saved flag or rolls the player's monster-detect percent; a failed or unrevealed
     * roll shows the question-mark image.
     */
    private void hideExcessArrows(String exits) {
        if (!exits.contains("l")) {
            leftArrow.setVisibility(View.GONE);
            leftTip.setVisibility(View.GONE);
        } else {
            if (loadedFromSavedState) {
                if (leftMonsterShow) {
                    setIntuitionFor(Position.left);
                } else {
                    leftTip.setImageResource(R.drawable.question);
                }
            } else {
                if (Utils.chance(Player.getInstance(getActivity()).getMonsterDetectPercent())) {
                    setIntuitionFor(Position.left);
                } else {
                    leftTip.setImageResource(R.drawable.question);
                }
            }
        }
        if (!exits.contains("f")) {
            forwardArrow.setVisibility(View.GONE);
            forwardTip.setVisibility(View.GONE);
        } else {
            if (loadedFromSavedState) {
                if (forwardMonsterShow) {
                    setIntuitionFor(Position.forward);
                } else {
                    forwardTip.setImageResource(R.drawable.question);
                }
            } else {
                if (Utils.chance(Player.getInstance(getActivity()).getMonsterDetectPercent())) {
                    setIntuitionFor(Position.forward);
                } else {
                    forwardTip.setImageResource(R.drawable.question);
                }
            }
        }
        if (!exits.contains("r")) {
            rightArrow.setVisibility(View.GONE);
            rightTip.setVisibility(View.GONE);
        } else {
            if (loadedFromSavedState) {
                if (rightMonsterShow) {
                    setIntuitionFor(Position.right);
                } else {
                    rightTip.setImageResource(R.drawable.question);
                }
            } else {
                if (Utils.chance(Player.getInstance(getActivity()).getMonsterDetectPercent())) {
                    setIntuitionFor(Position.right);
                } else {
                    rightTip.setImageResource(R.drawable.question);
                }
            }
        }
    }

    /**
     * The constructor stores the reference it is given, so removals here change the same list
     * object as the fragment's potions field.
     */
    public class PotionsAdapter extends RecyclerView.Adapter<PotionsAdapter.ViewHolder> {
        // Holds the views of one potion item
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @BindView(R.id.potion_image) ImageView potionImageView;
            @BindView(R.id.count) TextView countTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Uses the holder's current adapter position, so the potion looked up matches the
                // row even after earlier rows were removed.
                final Potion potion = potions.get(getAdapterPosition());
                Log.d(TAG, potion.getName(getContext()) + " clicked");

                // The description is formatted with Locale.US, using the potion's value as its
                // argument.
                final ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.drink_potion),
                        getString(R.string.drink_descr, potion.getName(getContext()), String.format(Locale.US, potion.getDescription(getContext()), potion.getValue())),
                        getString(R.string.drink), getString(android.R.string.cancel), true);

                dialog.setOnDialogClickListener(new ConfirmDialog.OnDialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // Drinking and the inventory update happen before the count is read, so a
                        // potion whose count reaches zero is removed from the list in the same
                        // step.
                        Player.getInstance(getContext()).drinkPotion(potion);
                        Inventory.getInstance(getContext()).itemUsed(potion);
                        notifyItemChanged(getAdapterPosition());

                        if (potion.getCount() <= 0) {
                            // Removal changes every following position, so the whole list is
                            // refreshed rather than a single item.
                            potions.remove(potion);
                            notifyDataSetChanged();
                        }

                        // Starting the cooldown makes potionsButtonClicked refuse to expand the
                        // list again. The list collapses, the button deactivates, and the button
                        // also collapses once no potions remain.
                        potionsCooldown = Constants.POTIONS_COOLDOWN;
                        Utils.collapse(potionsRecyclerView);
                        if (potions.isEmpty()) Utils.collapse(potionsButton);
                        potionsButton.setActivated(false);
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), "drink_potion_dialog");
            }
        }

        // Potions shown in the list
        private ArrayList<Potion> potions;

        public PotionsAdapter(ArrayList<Potion> inventoryPotions) {
            potions = inventoryPotions;
        }

        // Usually involves inflating a layout from XML and returning the holder
        @Override
        public PotionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout
            View potionView = inflater.inflate(R.layout.item_potion, parent, false);
            ViewHolder viewHolder = new ViewHolder(potionView);
            return viewHolder;
        }

        // Involves populating data into the item through holder
        @Override
        public void onBindViewHolder(PotionsAdapter.ViewHolder holder, int position) {
            // Image and count are read from the potion each time the row is bound, so
            // notifyItemChanged after drinking shows the new count.
            Potion potion = potions.get(position);
            holder.potionImageView.setImageResource(potion.getImageId(getContext()));
            holder.countTextView.setText(String.valueOf(potion.getCount()));
        }

        // Returns the total count of items in the list
        @Override
        public int getItemCount() {
            return potions.size();
        }
    }

    /**
     * The host activity implements this; each callback receives "monster_" + name or null.
     */
    public interface OnFragmentButtonsClickedListener {
        void onLeftButtonClicked(String monster);

        void onForwardButtonClicked(String monster);

        void onRightButtonClicked(String monster);
    }
}
