/*
 * Generates the orderings of a word's characters by stepping an index array, key, that holds
 * 1-based positions into the word. getResults calls next() until it has run n! steps, and after
 * each step build() turns key into the current string. The counter i and key are kept between
 * calls, so only the first getResults call on an instance returns results. Duplicate strings
 * caused by repeated letters are then removed, keeping the order in which they first appeared.
 */
package mobi.ixlarel.drawresult.object;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

// Word Permutations Algorithm

public class Permutations
{
    private String word;
    private String pWord;
    /**
     * Step counter that starts at 1 and goes up after each permutation; generation stops at n! +
     * 1, for example at 7 for a three-letter word.
     */
    private int i = 1;
    private int n;
    private int[] key;

    public Permutations(String w)
    {
        word = w;
        n = word.length();
        // Slot 0 is unused, so the positions run from 1 to n and key[i] - 1 indexes the word.
        key = new int[n + 1];
        for(int i = 1; i <= n; i++)
        {
            key[i] = i;
        }
    }

    private boolean next()
    {
        if(i == 1)
        {
            build();
        }
        else if(i == fact(n) + 1)
        {
            return false;
        }
        else if(i % 2 == 0)
        {
            // On even steps only the last two positions are swapped.
            swap(n, n - 1);
            build();
        }
        else if(i % 2 == 1)
        {
            for(int j = n - 1; j >= 0; j--)
            {
                // On odd steps every position n - j whose block of j! steps has just ended is
                // advanced, cycling through the values 1 to n.
                if((i - 1) % fact(j) == 0)
                {
                    this.add(n - j);
                    for(int k = 1; k < n - j; k++)
                    {
                        if(key[k] == key[n - j])
                        {
                            this.add(n - j);
                            // Setting k to 0 restarts the scan at 1 after k++, so the advanced
                            // value keeps moving past any value already held by an earlier
                            // position and key stays a permutation.
                            k = 0;
                        }
                    }
                }
            }
            build();
        }
        i++;
        return true;
    }

    private long fact(long count)
    {
        if(count != 0)
        {
            return count * fact(count - 1);
        }
        else
        {
            return 1;
        }
    }

    private void swap(int index1, int index2)
    {
        int temp = key[index1];
        key[index1] = key[index2];
        key[index2] = temp;
    }

    private void build()
    {
        StringBuilder str = new StringBuilder();
        for(int i = 1; i <= n; i++)
        {
            str.append(word.charAt(key[i] - 1));
        }
        pWord = str.toString();
    }

    private void add(int keyIndex)
    {
        key[keyIndex]++;
        if(key[keyIndex] == n + 1)
        {
            key[keyIndex] = 1;
        }
    }

    private String nextWord()
    {
        return pWord;
    }

    public List<String> getResults()
    {
        List<String> results = new ArrayList<>();
        while(this.next())
        {
            results.add(nextWord());
        }

        // Example: "aab" yields six strings, and the LinkedHashSet reduces them to the three
        // distinct ones in first-seen order.
        results = new ArrayList<>(new LinkedHashSet<>(results));
        return results;
    }
}
