/*
 * Holds a number string and a combination flag, both set only in the constructor and read through
 * getters.
 */
package mobi.ixlarel.drawresult.object;

/**
 * My number object.
 */
public class MyNumber
{
    private String _number;
    private boolean _isCombination;

    public String getNumber()
    {
        return _number;
    }

    public boolean isCombination()
    {
        return _isCombination;
    }

    public MyNumber(String number, boolean isCombination)
    {
        _number = number;
        _isCombination = isCombination;
    }
}
