/*
 * Checks UI-level rules on real components under Robolectric. These are URL routing to
 * UrlInterface callbacks or to intents started outside the app, formatted links and locale path
 * stripping, single-title headers, state-list drawables and colours, row integer reads, paging in
 * a fragment container, activity starts by name, and the media pager's first page. Callbacks are
 * captured by a recording proxy. Started intents are read from activity shadows. The main looper
 * is idled after each step that may post work, before views or fragments are inspected.
 */
package fr.solrivo.smartguide.rules;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.Screens;
import fr.solrivo.smartguide.activities.MapsActivity;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.ui.activity.minor.IntroductionActivity;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.utils.FormattedHtmlText;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;
import fr.solrivo.smartguide.utils.assets.SMADrawable;
import fr.solrivo.smartguide.utils.urls.UrlInterface;
import fr.solrivo.smartguide.utils.urls.UrlManager;
import fr.solrivo.smartguide.widgetcontroller.layout.FragmentContainer;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issues 3-5: the component, activity and screen rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {

    @Test
    public void linksGoToTheActionTheyName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // A JDK dynamic proxy implements every UrlInterface method by recording its name and
        // arguments and returning null. The test can then see which callback each link reached
        // without a hand-written fake.
        UrlInterface actions = (UrlInterface) Proxy.newProxyInstance(UrlInterface.class.getClassLoader(), new Class[]{UrlInterface.class},
                (proxy, method, args) -> {
                    // A call with one null argument reads "onStartAudio[null]", and a call without
                    // arguments is just the method name.
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        String[] links = {"audio://main", "audio://fr/guide.mp3", "video://main", "video://clip.mp4", "poi://3", "poi://x", "map://main",
                "slideshow://main", "related://main", "transcript://main", "image://main", "skipintro://main", "foo://bar"};
        for (String link : links) UrlManager.Companion.onUrlCall(activity, URI.create(link), "t", false, actions);
        assertEquals(Arrays.asList("onStartAudio[null]", "onStartAudio[fr/guide.mp3]", "onStartVideo[null]", "onStartVideo[clip.mp4]",
                "onLaunchPoi[3]", "onLaunchMap", "onLaunchSlideshow", "onLaunchRelatedPois", "onLaunchTranscript", "onStartMediaImage",
                "onSkipIntroduction", "onStartDefaultAction"), calls);

        // From here on, only the web and contact links below are recorded.
        calls.clear();
        // An https link loaded in a fragment starts nothing outside and calls
        // onStartDefaultAction. With loadInFragment false, or with the #external_link fragment
        // even when it is true, ACTION_VIEW is started and onLaunchExternalWebPage is called.
        assertNull(opened(activity, "https://example.org/a", true, actions));
        assertEquals(Intent.ACTION_VIEW, opened(activity, "https://example.org/a", false, actions));
        assertEquals(Intent.ACTION_VIEW, opened(activity, "https://example.org/a#external_link", true, actions));
        // tel and mailto start DIAL and SENDTO without reaching any callback, since calls ends
        // with just three entries.
        assertEquals(Intent.ACTION_DIAL, opened(activity, "tel:0102030405", true, actions));
        assertEquals(Intent.ACTION_SENDTO, opened(activity, "mailto:info@example.org", true, actions));
        assertEquals(Arrays.asList("onStartDefaultAction", "onLaunchExternalWebPage", "onLaunchExternalWebPage"), calls);
    }

    /** The action of the intent a link started outside the app, or null. */
    private static String opened(Activity activity, String link, boolean loadInFragment, UrlInterface actions) {
        UrlManager.Companion.onUrlCall(activity, URI.create(link), "t", loadInFragment, actions);
        // Returns the next intent the activity's shadow recorded as started, or null when there is
        // none.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction();
    }

    @Test
    public void formattedMailLinksOpenTheMailAppAndOnlyTheLocaleFolderLeavesAUrl() throws Exception {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        SpannableStringBuilder text = new FormattedHtmlText(activity).getFormattedHtmlText("<a href=\"mailto:hotel@example.org\">hotel</a>");
        // Clicking the first ClickableSpan of the formatted mail anchor starts ACTION_SENDTO from
        // the activity. A throwaway view is enough as the click target.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(new View(activity));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        // Only the leading locale folder "fr/" is stripped. The inner "fr/" of
        // "tours/fr/page.html" stays.
        assertEquals("tours/fr/page.html", Utils.getParsedUrl(activity, "fr/tours/fr/page.html"));
    }

    @Test
    public void switchTitleShowsTheSingleTitleItIsGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwitchTitleView title = new SwitchTitleView(activity);
        // With null as the second title, the view shows exactly one text.
        title.initData("Visite", null);
        activity.setContentView(title);
        // Runs any work posted to the main looper before the texts are read.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Visite"), Screens.texts(title));
    }

    @Test
    public void stateListsMapEachStateToItsDrawableOrColourAndRowsReadMinusOne() {
        SMAAssetManager assets = MainApp.getSession(0).assetManager;
        // pressed maps to a colour, selected to an image file, focused to a missing file, and
        // inverse to the colour used outside those states.
        StateListDrawable list = assets.getStateListDrawable().pressed("#FF0000").selected("check.png").focused("missing.png").inverse("#0000FF");
        list.setState(new int[]{android.R.attr.state_pressed});
        assertEquals(Color.RED, ((ColorDrawable) list.getCurrent()).getColor());
        list.setState(new int[]{android.R.attr.state_selected});
        assertTrue(list.getCurrent() instanceof SMADrawable);
        list.setState(new int[]{android.R.attr.state_focused}); // a missing file leaves its state out
        // Because the focused entry was left out, the focused state falls through to the inverse
        // entry, which is blue.
        assertEquals(Color.BLUE, ((ColorDrawable) list.getCurrent()).getColor());
        StateListDrawable icon = Utils.getIconStateList("player_map.png", "", assets); // no player_map_selected.png: the icon, fainter
        icon.setState(new int[]{android.R.attr.state_pressed});
        assertEquals(200, icon.getCurrent().getAlpha());
        ColorStateList colours = assets.getStateListColor().selected("#FF0000").inverse("#00FF00");
        assertEquals(Color.RED, colours.getColorForState(new int[]{android.R.attr.state_selected}, 0));
        // An empty state set matches only the inverse entry, which is green.
        assertEquals(Color.GREEN, colours.getColorForState(new int[]{}, 0));

        SMADataView row = new SMADataView(R.layout.list_row_header);
        // An unset key reads as -1, and so does a value that is not a number, such as "none".
        assertEquals(-1, row.getInt("parent"));
        row.set("parent", "none");
        assertEquals(-1, row.getInt("parent"));
        // setId stores the id under "idx", where getInt reads it.
        row.setId(9);
        assertEquals(9, row.getInt("idx"));
    }

    /** Sets its container up while its view is built, as the container screens do. */
    public static class Host extends Fragment {
        final List<Fragment> pages = Arrays.asList(new Fragment(), new Fragment());
        FragmentContainer container;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
            container = new FragmentContainer(requireContext());
            container.initData(pages, 77);
            // The first page is shown with the NULL animation.
            container.startFirstFragmentWithAnimation(FragmentAnimation.NULL);
            return container;
        }
    }

    @Test
    public void fragmentContainerSwitchesPagesInItsHostsChildManager() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Host host = new Host();
        // commitNow attaches the host synchronously. Idling the looper then lets any work the
        // container posted finish before the lookup.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        ShadowLooper.idleMainLooper();
        assertSame(host.pages.get(0), host.getChildFragmentManager().findFragmentById(77));
        // Switching to page 1 with FADE shows it in the same container id after one idle.
        // Switching back with SLIDE_RIGHT is checked after Screens.idle(2).
        host.container.replaceCurrentFragment(1, FragmentAnimation.FADE);
        ShadowLooper.idleMainLooper();
        assertSame(host.pages.get(1), host.getChildFragmentManager().findFragmentById(77));
        host.container.replaceCurrentFragment(0, FragmentAnimation.SLIDE_RIGHT);
        Screens.idle(2);
        assertSame(host.pages.get(0), host.getChildFragmentManager().findFragmentById(77));
    }

    @Test
    public void startActivitySmartGuideResolvesNamesAndKeepsExtras() throws Exception {
        // The launcher asks for session 7, which does not exist, so the splash runs on session 0.
        BaseActivity splash = Screens.open(Screens.launcherIntent().putExtra("extra_app_session_idx", 7));
        assertEquals(0, splash.getAppSessionIdx()); // no session 7: the main one
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        // The short name resolves to the full IntroductionActivity class. The extras are carried
        // over, and the session argument 1 is written to extra_app_session_idx. Without the
        // trailing flag argument, CLEAR_TASK is not set.
        splash.startActivitySmartGuide("IntroductionActivity", extras, 1);
        Intent intro = Screens.next(splash);
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("v", intro.getStringExtra("k"));
        assertEquals(1, intro.getIntExtra("extra_app_session_idx", -1));
        assertEquals(0, intro.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // An unknown name starts nothing and leaves the splash running.
        splash.startActivitySmartGuide("NoSuchActivity", new Bundle(), 0);
        assertNull(Screens.next(splash));
        assertFalse(splash.isFinishing());

        // A full class name also resolves. The trailing true adds NEW_TASK and CLEAR_TASK and
        // finishes the splash.
        splash.startActivitySmartGuide(MainActivity.class.getName(), new Bundle(), 0, true);
        Intent main = Screens.next(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mediaPagerOpensAtTheGivenImage() throws Exception {
        MainActivity main = Screens.launchPastSplash();
        RestrictedTourPOI buddha = new RestrictedTourPOI(AppContent.getInstance().getPOI(1), 1); // main 10, additional 11, 12 and an audio
        // With true and index 1 the pager holds two pages, opens on the second and shows "2 / 2".
        main.replaceFragment(StructureManager.getMediaPagerViewController(main, 1, true), buddha);
        Screens.idle(2);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.media_pager)).getCurrentItem());
        assertEquals("2 / 2", ((TextView) main.findViewById(R.id.media_pager_counter)).getText().toString());

        main.replaceFragment(StructureManager.getMediaPagerViewController(main, 9, false), buddha); // main image first; past the end: the last
        Screens.idle(2);
        ViewPager pager = main.findViewById(R.id.media_pager);
        // There are now three pages against two before, and index 9 lands on the last one, 2.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // The counter shows the 1-based position over the page count.
        assertEquals("1 / 3", ((TextView) main.findViewById(R.id.media_pager_counter)).getText().toString());
    }
}
