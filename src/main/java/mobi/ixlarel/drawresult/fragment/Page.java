/*
 * Shows one company's draw result for one date. It colours and labels the header from resources
 * whose names are built from the company, and picks an ad type per company. It then adds a
 * Result4D child for every company, plus a company-specific "other results" child for four of
 * them. loadData later switches the date in place: it refreshes the labels and forwards the date
 * to both children, finding the second one by its tag. The company argument must be a
 * Main.Companies constant name and the date a string in Main.DATE_FORMAT.
 */
package mobi.ixlarel.drawresult.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Date;

import mobi.ixlarel.drawresult.Database;
import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.library.ads.AdBanner;
import mobi.ixlarel.library.ads.AdBox;
import mobi.ixlarel.library.ads.AdUnit;
import mobi.ixlarel.library.core.util.DateTime;

public class Page extends Fragment {

    /**
     * Keys under which newInstance stores its arguments; onCreate reads them back.
     */
    public static final String ARG_DATE = "ARG_DATE";
    public static final String ARG_COMPANY = "ARG_COMPANY";

    /**
     * _date is the date currently shown and is compared against in loadData.
     */
    String _company, _date;

    TextView _lblCompany, _lblDate, _lblDrawNo, _lblToday;
    Database _db;
    AdUnit _adUnit;
    FrameLayout _todayContainer;

    Result4D _result4d;

    public Page() {
    }

    /**
     * Arguments go in a Bundle so they survive the framework recreating the fragment through the
     * empty constructor.
     */
    public static Page newInstance(String date, String company) {
        Page fragment = new Page();
        Bundle args = new Bundle();
        args.putString(ARG_DATE, date);
        args.putString(ARG_COMPANY, company);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _db = new Database(getContext());

        _company = getArguments().getString(ARG_COMPANY);
        _date = getArguments().getString(ARG_DATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // valueOf throws IllegalArgumentException for any name that is not a constant. Banner ads
        // go to the four companies above and box ads to STC, CASHSWEEP and SG. A new view's ad
        // replaces the last one's.
        if (_adUnit != null)
            _adUnit.destroy();
        switch (Main.Companies.valueOf(_company)) {
            case MAGNUM:
            case DAMACAI:
            case TOTO:
            case SABAH88:
                _adUnit = new AdBanner(getContext(), view.findViewById(R.id.banner));
                break;
            case STC:
            case CASHSWEEP:
            case SG:
                _adUnit = new AdBox(getContext(), view.findViewById(R.id.banner));
                break;
        }

        _lblCompany = view.findViewById(R.id.lblCompany);
        _lblDate = view.findViewById(R.id.lblDate);
        _lblDrawNo = view.findViewById(R.id.lblDrawNo);

        // Resource names are derived from the company, e.g. "MAGNUM" gives colours magnum_bg and
        // magnum_font, drawable logo_magnum and string magnum_name. Each must exist, or the lookup
        // yields id 0 and getColor throws Resources.NotFoundException.
        view.findViewById(R.id.header).setBackgroundColor(getResources()
                .getColor(getResources().getIdentifier(
                        _company.toLowerCase() + "_bg",
                        "color",
                        getContext().getPackageName())));
        // Despite its name, colorId holds a resolved colour value, and it is applied to the three
        // header labels.
        int colorId = getResources().getColor(getResources().getIdentifier(
                _company.toLowerCase() + "_font",
                "color",
                getContext().getPackageName()));

        ((ImageView) view.findViewById(R.id.imgIcon)).setImageResource(getResources()
                .getIdentifier(
                        "logo_" + _company.toLowerCase(),
                        "drawable",
                        getContext().getPackageName()));
        _lblCompany.setTextColor(colorId);
        _lblDate.setTextColor(colorId);
        _lblDrawNo.setTextColor(colorId);

        _lblToday = view.findViewById(R.id.lblToday);
        _todayContainer = view.findViewById(R.id.todayContainer);
        // These four companies get black "today" text on a yellow badge; the others keep the
        // layout's defaults.
        switch (Main.Companies.valueOf(_company)) {
            case DAMACAI:
            case TOTO:
            case SG:
            case CASHSWEEP:
                _lblToday.setTextColor(Color.BLACK);
                ((ImageView) view.findViewById(R.id.imgToday)).setImageResource(R.drawable.today_bg_yellow);
                break;
        }

        _lblCompany.setText(getResources().getIdentifier(
                _company.toLowerCase() + "_name",
                "string",
                getContext().getPackageName()));
        setDateAndDrawNo(_date);

        // Every company gets a Result4D child; commit runs the transaction asynchronously.
        _result4d = Result4D.newInstance(_date, _company);
        getChildFragmentManager().beginTransaction().replace(R.id.result4d, _result4d).commit();

        // The tags set here are how loadData finds the child again; companies outside these four
        // get no second child.
        if (_company.equals(Main.Companies.MAGNUM.name())) {
            ResultOtherMagnum _resultOthers = ResultOtherMagnum.newInstance(_date, _company);
            getChildFragmentManager().beginTransaction().replace(
                    R.id.resultOthers,
                    _resultOthers,
                    ResultOtherMagnum.class.getSimpleName())
                    .commit();
        } else if (_company.equals(Main.Companies.DAMACAI.name())) {
            ResultOtherDamacai _resultOthers = ResultOtherDamacai.newInstance(_date, _company);
            getChildFragmentManager().beginTransaction().replace(
                    R.id.resultOthers,
                    _resultOthers,
                    ResultOtherDamacai.class.getSimpleName())
                    .commit();
        } else if (_company.equals(Main.Companies.TOTO.name())) {
            ResultOtherToto _resultOthers = ResultOtherToto.newInstance(_date, _company);
            getChildFragmentManager().beginTransaction().replace(
                    R.id.resultOthers,
                    _resultOthers,
                    ResultOtherToto.class.getSimpleName())
                    .commit();
        } else if (_company.equals(Main.Companies.SABAH88.name())) {
            ResultOtherSabah _resultOthers = ResultOtherSabah.newInstance(_date, _company);
            getChildFragmentManager().beginTransaction().replace(
                    R.id.resultOthers,
                    _resultOthers,
                    ResultOtherSabah.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onDestroy() {
        if (_adUnit != null)
            _adUnit.destroy();
        super.onDestroy();
    }

    /**
     * Refreshes everything in place for a new date: the labels first, then Result4D, then the
     * tagged company child.
     */
    public void loadData(String date) {
        setDateAndDrawNo(date);
        _result4d.loadData(date);
        if (_company.equals(Main.Companies.MAGNUM.name())) {
            ((ResultOtherMagnum) getChildFragmentManager().findFragmentByTag(
                    ResultOtherMagnum.class.getSimpleName())
            ).loadData(date);
        } else if (_company.equals(Main.Companies.DAMACAI.name())) {
            ((ResultOtherDamacai) getChildFragmentManager().findFragmentByTag(
                    ResultOtherDamacai.class.getSimpleName())
            ).loadData(date);
        } else if (_company.equals(Main.Companies.TOTO.name())) {
            ((ResultOtherToto) getChildFragmentManager().findFragmentByTag(
                    ResultOtherToto.class.getSimpleName())
            ).loadData(date);
        } else if (_company.equals(Main.Companies.SABAH88.name())) {
            ((ResultOtherSabah) getChildFragmentManager().findFragmentByTag(
                    ResultOtherSabah.class.getSimpleName())
            ).loadData(date);
        }

        // The comparison happens before _date is updated, so reloading the same date leaves the
        // labels unanimated.
        if (!_date.equals(date)) {
            applyLoadEffect(_lblDate);
            applyLoadEffect(_lblDrawNo);
            _date = date;
        }
    }

    /**
     * The date string is re-rendered with a weekday suffix, and the draw number comes from the
     * database for this company. When the date equals today, formatted the same way, the today
     * badge pulses (one-second fades, reversing, forever). Any other date clears the animation and
     * hides the badge.
     */
    private void setDateAndDrawNo(String date) {
        _lblDate.setText(DateTime.toString(DateTime.toDate(date, Main.DATE_FORMAT), Main.DATE_FORMAT + " (EE)"));
        _lblDrawNo.setText(_db.getDrawNo(date, _company));

        if (DateTime.toString(new Date(), Main.DATE_FORMAT).equals(date)) {
            _todayContainer.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(1000);
            animation.setStartOffset(20);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);

            _todayContainer.setAnimation(animation);
        } else {
            _todayContainer.clearAnimation();
            _todayContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A single fade from transparent to opaque over one second, starting after 100 ms.
     */
    public static void applyLoadEffect(View view) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1000);
        animation.setStartOffset(100);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }
}
