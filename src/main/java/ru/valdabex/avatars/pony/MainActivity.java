/*
 * Builds the main editor screen. onCreate goes fullscreen, sets up a banner ad and a
 * self-reloading interstitial, then walks the avatar XML resource to turn each group element into
 * a tab. For each group it probes assets named prefix_N.format from N = 0 upward and wraps the
 * found parts, or per-index parts merged from child elements, into a GridPartsFragment. A colorize
 * group adds a ColorPickerFragment tab as well. tabEntries and the fragments list are filled in
 * the same order, so tab position i maps to icon, title and fragment i. The avatar view starts
 * from a saved avatar list if there is one, otherwise from the first part of each non-nullable
 * group.
 */
package ru.valdabex.avatars.pony;

import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.example.android.common.view.SlidingTabLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

import ru.valdabex.avatars.parts.AvatarPart;
import ru.valdabex.avatars.pony.adapters.TabsPagerAdapter;
import ru.valdabex.avatars.pony.fragments.ColorPickerFragment;
import ru.valdabex.avatars.pony.fragments.GridPartsFragment;
import ru.valdabex.avatars.pony.render.ProgressAnimation;
import ru.valdabex.avatars.pony.views.AvatarView;

public class MainActivity extends FragmentActivity {

    FrameLayout adContainer;
    AdView adView;
    ViewPager viewPager;
    TabsPagerAdapter pagerAdapter;
    SlidingTabLayout tabLayout;
    /**
     * Keys run 0, 1, 2, … in the order tabs were added, each mapping to (drawable id, title).
     * getTabTitle and the icons loop rely on those keys being consecutive.
     */
    private HashMap<Integer, Pair<Integer, String>> tabEntries = new HashMap<>();
    /**
     * Holds each tab's preview list under the group's file prefix.
     */
    private HashMap<String, ArrayList<AvatarPart>> partsByTab;
    private AvatarView avatarView;
    /**
     * Flipped on every fast-functions click. It picks which way the panel animates next.
     */
    private boolean fastFunctionsHidden = true;
    InterstitialAd interstitialAd;

    public AvatarView getAvatarView() {
        return avatarView;
    }

    public String getTabTitle(int position) {
        // A position never added gives null here, and reading second then throws
        // NullPointerException.
        return tabEntries.get(position).second;
    }

    public void showInterstitialAd() {
        // Does nothing until a load has finished.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    final void loadInterstitialAd() {
        // Called once from onCreate and again by InterstitialAdListener after each close.
        AdRequest adRequest = new AdRequest.Builder().a(true).build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * The three action buttons hand off to the avatar view, and the fast-functions button slides
     * its panel.
     */
    public void onClick(View view) {
        int id = view.getId();
        ProgressAnimation animation;
        float interpolatedTime;
        switch(id) {
            case R.id.shareButton:
                avatarView.startShare();
                break;
            case R.id.saveButton:
                avatarView.startSave();
                break;
            case R.id.wallpaperButton:
                avatarView.startExport();
                break;
            case R.id.fastFunctionsButton:
                View fastFunctionsView = findViewById(R.id.fastFunctionsView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    // When the flag is true the panel moves right by its full width. Otherwise it
                    // returns to 0.
                    if (fastFunctionsHidden) {
                            fastFunctionsView.animate().translationX(fastFunctionsView.getWidth());
                    } else {
                            fastFunctionsView.animate().translationX(0f);
                    }
                } else {
                    // The older path resumes from the interrupted animation's progress.
                    // getAnimation must return a ProgressAnimation or null, or the cast throws.
                    ProgressAnimation currentAnimation = (ProgressAnimation) fastFunctionsView.getAnimation();
                    if (currentAnimation != null) {
                        interpolatedTime = currentAnimation.getProgress();
                    } else {
                        interpolatedTime = 1;
                    }
                        fastFunctionsView.clearAnimation();
                    if (fastFunctionsHidden) {
                        // Example: width 200, progress 0.4 and flag true give a first argument of
                        // 200 * 0.6 = 120, then 200, and a duration of 0.4 * 1500 = 600 ms. With
                        // no running animation the progress is 1, giving the full 1500 ms.
                        animation = new ProgressAnimation(fastFunctionsView.getWidth() * (1 - interpolatedTime), fastFunctionsView.getWidth(), 0, 0);
                    } else {
                        animation = new ProgressAnimation(fastFunctionsView.getWidth() * interpolatedTime, 0, 0, 0);
                    }
                    animation.setDuration((long) (interpolatedTime * 1500));
                    // Keeps the end position once the animation finishes.
                    animation.setFillAfter(true);
                    fastFunctionsView.startAnimation(animation);
                }
                fastFunctionsHidden = !fastFunctionsHidden;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // clean up memory
        System.gc();
        // Must run before setContentView, otherwise Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        avatarView = (AvatarView) findViewById(R.id.avatarView);

        //** ads
        adContainer = (FrameLayout) findViewById(R.id.addLayout);
        String orientation;
        // Only the "Portrait" result is tested below. Every other orientation uses the
        // width-fitted banner.
        switch(getResources().getConfiguration().orientation){
            case Configuration.ORIENTATION_UNDEFINED:
                orientation = "Undefined";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = "Landscrape";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = "Portrait";
                break;
            default:
                orientation = "Square";
                break;
        }
        if (orientation.equals("Portrait")) {
            // Portrait gets the fixed BANNER size immediately.
            adView = new AdView(this);
            adContainer.addView(adView);

            adView.setAdSize(AdSize.BANNER);
            String adId = getResources().getString(R.string.add_id);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdUnitId(adId);

            adView.loadAd(adRequest);
        } else {
            // Other orientations wait for layout, since the container's width is unknown until
            // then.
            ViewTreeObserver vto = adContainer.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new AdSizingLayoutListener(this));
        }

        //** interstitial
        interstitialAd = new InterstitialAd(this);
        String interId = getResources().getString(R.string.add_id2);
        interstitialAd.setAdUnitId(interId);
        InterstitialAdListener adListener = new InterstitialAdListener(this);
        interstitialAd.setAdListener(adListener);
        loadInterstitialAd();

        partsByTab = new HashMap<>();

        ArrayList<AvatarPart> defaultAvatar = new ArrayList<>();
        // Fragments are added in tab order, matching the keys of tabEntries.
        ArrayList fragments = new ArrayList<>();
            ArrayList<AvatarPart> currentPreviews =  new ArrayList<AvatarPart>();
        // currentParent is the group element being built and is null between groups. currentNode
        // is the element whose attributes are being read.
        AvatarPart currentParent = null,currentNode = null;
        // Holds one slot per file index for the current group, shared by all its child elements.
        ArrayList<AvatarPart> variants = new ArrayList<>();

        //** generate parts
        try {
            // The next tab position, advanced once per grid tab and once per colour tab.
            int i = 0;
            XmlResourceParser parser = getResources().getXml(R.xml.avatar);

        // Nesting is read by depth: the root "parts" element at 1, group elements at 2 and child
        // elements at 3. The loop advances manually with next() at the bottom.
        while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
            switch (parser.getEventType()) {
                case XmlResourceParser.START_DOCUMENT:
                    Log.d("my_tag", "START_DOCUMENT");
                    break;
                case XmlResourceParser.START_TAG:
                    // The root start tag creates the first group holder. Later groups get a fresh
                    // one after the previous group ends.
                    if (currentParent == null) {
                        currentParent = new AvatarPart();
                        Log.d("my_tag", "NEW PARENT NODE : START_TAG: имя тэга = " + parser.getName() + ", глубина = " + parser.getDepth() + ", число атрибутов = " + parser.getAttributeCount());
                    }
                    // Each group starts with empty index slots.
                    if (parser.getDepth() == 2) {
                        variants = new ArrayList<>();

                    }
                    // A group's attributes go onto currentParent itself, while children get their
                    // own node.
                    if ((currentParent != null) && (parser.getDepth() == 2)) {
                        currentNode = currentParent;
                    } else {
                        currentNode = new AvatarPart();
                    }

                    Log.d("my_tag", "START_TAG: имя тэга = " + parser.getName() + ", глубина = " + parser.getDepth() + ", число атрибутов = " + parser.getAttributeCount());
                    // Root attributes are skipped. currentPreviews is reset for every other start
                    // tag, so a group with children keeps only what the slots supply.
                    if (!"parts".equals(parser.getName())) {
                        for (int z = 0; z < parser.getAttributeCount(); ++z) {
                            String name = parser.getAttributeName(z);
                            switch (name) {
                                case "file":
                                    currentNode.setPrefix(parser.getAttributeValue(z));
                                    break;
                                case "z":
                                    currentNode.setZOrder(Integer.parseInt(parser.getAttributeValue(z)));
                                    break;
                                case "tag":
                                    currentNode.setTag(parser.getAttributeValue(z));
                                    break;
                                case "multiselect":
                                    currentNode.setMultiselect(Boolean.parseBoolean(parser.getAttributeValue(z)));
                                    break;
                                case "format":
                                    currentNode.setFormat(parser.getAttributeValue(z));
                                    break;
                                case "nullable":
                                    currentNode.setNullable(Boolean.parseBoolean(parser.getAttributeValue(z)));
                                    break;
                                case "colorize":
                                    currentNode.setColorize(Boolean.parseBoolean(parser.getAttributeValue(z)));
                                    break;
                                    }
                        }
                        currentPreviews = new ArrayList<>();
                    }
                    break;
                case XmlResourceParser.END_TAG:
                    Log.d("my_tag", "END_TAG: имя = " + parser.getName());

                    if (!"parts".equals(parser.getName())) {
                        String filePrefix = currentNode.getPrefix();
                        String fileFormat = currentNode.getFormat();
                        String tag = currentNode.getTag();
                        boolean colorize = false;
                        // At a group's end, naming, tag and colorize come from the group element.
                        // The colorize attribute of a child is read but not used here.
                        if ((parser.getDepth() == 2) && (currentParent != null)) {
                            filePrefix = currentParent.getPrefix();
                            fileFormat = currentParent.getFormat();
                            tag = currentParent.getTag();
                            colorize = currentParent.isColorize();
                        }
                        // Files are probed only for child elements or a childless group. A group
                        // with children contributes only its slots.
                        if ((parser.getDepth() == 3) || (currentParent == currentNode)) {
                            int index = 0;

                            // find parts quantity & generate file names
                            while (true) {
                                try {
                                    String fileName = filePrefix + "_" + index + "." + fileFormat;
                                    Log.d("my_tag", "File: " + fileName);
                                    // Opening and closing the asset only tests that it exists.
                                    getAssets().open(fileName).close();
                                } catch (IOException e) {
                                    break;
                                }
                                // Only elements named "part" produce parts. Other names just
                                // advance the index.
                                switch (parser.getName()) {
                                    case "part":
                                        // add the node to its parent's variants
                                        if (parser.getDepth() == 3) {
                                            AvatarPart parent = null;
                                            // Each child's scan starts at 0 and goes up by 1 while
                                            // slots are appended in order, so index here equals
                                            // the size and add(index, …) stays in bounds.
                                            if (variants.size() <= index) {
                                                parent = new AvatarPart();
                                                parent.setPrefix(currentParent.getPrefix());
                                                parent.setNullable(currentParent.isNullable());
                                                parent.setMultiselect(currentParent.isMultiselect());
                                                parent.setIndex(index);
                                                variants.add(index,parent);
                                            } else {
                                                parent = variants.get(index);
                                                if (parent == null) {
                                                    parent = new AvatarPart();
                                                    parent.setNullable(currentParent.isNullable());
                                                    parent.setMultiselect(currentParent.isMultiselect());
                                                    parent.setPrefix(currentParent.getPrefix());
                                                    parent.setIndex(index);
                                                }
                                            }
                                            Log.d("TAA", "currentNode.getPrefix :  " +currentNode.getPrefix()+": "+ parent.isMultiselect()+" "+parent.isNullable());
                                            // The node takes its file name and z from the child,
                                            // and its multiselect and nullable settings from the
                                            // slot.
                                            AvatarPart node = new AvatarPart(currentNode.getPrefix(), index,
                                                    currentNode.getZOrder(), currentNode.getTag(),parent.isMultiselect(),parent.isNullable());
                                            node.setFormat(fileFormat);
                                            // The first child replaces the slot's self entry, and
                                            // later children append.
                                            parent.addVariant(node);


                                        } else {
                                                // In a childless group, each found file becomes a
                                                // standalone preview.
                                                AvatarPart node = new AvatarPart(currentNode.getPrefix(), index,
                                                        currentNode.getZOrder(), currentNode.getTag(),
                                                        currentNode.isMultiselect(),
                                                        currentNode.isNullable());
                                                node.setFormat(fileFormat);
                                                currentPreviews.add(node);
                                        }
                                        break;
                                }
                                index++;
                            }
                        }
                        if (parser.getDepth() == 2) {
                            String currentTag = filePrefix;
                            for (AvatarPart current : variants) {
                                currentPreviews.add(current);
                            }
                            Log.d("my_tag", "filePrefix = "+filePrefix);
                            partsByTab.put(currentTag, currentPreviews);

                            // pick the first part & add it to the default avatar
                            AvatarPart first = currentPreviews.get(0);
                            // Nullable groups start with nothing selected. Other groups contribute
                            // their first part, marked hidden, to the default avatar.
                            if (!first.isNullable()) {
                                first.setHidden(true);
                                defaultAvatar.add(first);
                            }
                            // add tab
                            int icon = getResources().getIdentifier(currentTag, "drawable", getPackageName());
                            // Tab i is paired with the fragment appended next, keeping both
                            // collections aligned.
                            tabEntries.put(i, new Pair<>(icon, currentTag));
                            // add fragment
                            Bundle args = new Bundle();
                            args.putString("currentTab", currentTag);
                            args.putParcelableArrayList("currentPreviews", currentPreviews);
                            fragments.add(GridPartsFragment.newInstance(args));
                            // increase i
                            i++;
                            // A colorize group gets an extra "_fill" tab whose picker targets the
                            // tag, or the prefix when the tag is null, starting at colour -1.
                            if (colorize) {
                                // add color parts if necessary
                                icon = getResources().getIdentifier(currentTag + "_fill", "drawable", getPackageName());
                                tabEntries.put(i, new Pair<>(icon, currentTag + "_fill"));
                                args = new Bundle();
                                args.putString("partTag",tag == null ? filePrefix : tag);
                                args.putInt("currentColor", -1);
                                fragments.add(ColorPickerFragment.newInstance(args));
                                // increase i
                                i++;
                            }
                            // Clearing this makes the next group's start tag create a new holder.
                            currentParent = null;
                        }
                    }
                    break;
            }
            parser.next();
        }
            parser.close();

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
            ArrayList<AvatarPart> currentAvatar = null;
            if (savedInstanceState != null) {
                     // Restoring works because AvatarPart is Parcelable. The key matches the one
                     // written in onSaveInstanceState.
                     currentAvatar = savedInstanceState.getParcelableArrayList("currentAvatar");
            }
        if (currentAvatar == null) {
            currentAvatar = defaultAvatar;
         }
            avatarView.setup(this,currentAvatar);
        int [] icons = new int[tabEntries.size()];

        // Relies on the keys being exactly 0 to size-1, which holds because i advances with each
        // put.
        for(int i=0; i<icons.length; i++) {
            icons[i] = tabEntries.get(i).first;
        }

        // Initialize the ViewPager and set an adapter
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), this, icons, fragments);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // Give the SlidingTabLayout the ViewPager
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        tabLayout.setCustomTabColorizer(new TabColorizer(this));
        tabLayout.setViewPager(viewPager);

    }

    @Override
    public void onDestroy(){
        // adView is still null in non-portrait orientations until the layout listener has run,
        // hence these checks.
        if (adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause(){
        if (adView != null){
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume(){
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the avatar view's current parts so that onCreate can rebuild the same avatar.
        outState.putParcelableArrayList("currentAvatar",avatarView.getCurrentAvatarList());
    }

}
