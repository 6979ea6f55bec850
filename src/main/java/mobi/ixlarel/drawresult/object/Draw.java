/*
 * Holds one draw's date, company, draw number, type and result strings. print logs it through
 * Utils.log in two entries: a header with the date formatted by Main.DATE_FORMAT, then the results
 * joined by commas.
 */
package mobi.ixlarel.drawresult.object;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.ixlarel.drawresult.fragment.Main;
import mobi.ixlarel.library.core.util.DateTime;
import mobi.ixlarel.library.core.util.Utils;

public class Draw
{
    private Date _date;
    private String _company;
    private String _drawNo;
    private String _type;
    /**
     * This initial list is always overwritten by the constructor, because the four-argument
     * constructor passes its own new empty list.
     */
    private List<String> _results = new ArrayList<>();

    public Draw(Date date, String company, String drawNo, String type)
    {
        this(date, company, drawNo, type, new ArrayList<String>());
    }

    public Draw(Date date, String company, String drawNo, String type, List<String> results)
    {
        _date = date;
        _company = company;
        _drawNo = drawNo;
        _type = type;
        // The list reference is stored as passed and not copied, so later changes the caller makes
        // to it show in getResults and print.
        _results = results;
    }

    public String getCompany()
    {
        return _company;
    }

    public String getDrawNo()
    {
        return _drawNo;
    }

    public Date getDate()
    {
        return _date;
    }

    public String getType()
    {
        return _type;
    }

    public List<String> getResults()
    {
        return _results;
    }

    public void setResults(List<String> results)
    {
        this._results = results;
    }

    /**
     * Show draw result information.
     */
    public void print()
    {
        Utils.log(this, String.format("%s, %s, %s, %s:", DateTime.toString(_date, Main.DATE_FORMAT), _company, _drawNo, _type));
        // TextUtils.join on an empty list gives an empty string, so a draw without results logs a
        // blank second entry.
        Utils.log(this, TextUtils.join(",", _results));
    }
}
