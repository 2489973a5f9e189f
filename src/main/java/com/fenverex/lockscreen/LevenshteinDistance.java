/*
 * Computes the edit distance between two character sequences, the smallest count of
 * single-character inserts, deletes and substitutions that turns one into the other.
 */
package com.fenverex.lockscreen;

public class LevenshteinDistance
{
    public static int computeLevenshteinDistance(CharSequence str1,CharSequence str2)
    {
        // distance[i][j] is the distance between the first i characters of str1 and the first j
        // characters of str2. The first row and column hold the cost of building each prefix from
        // an empty one.
        int[][] distance = new int[str1.length() + 1][str2.length() + 1];
 
        for (int i = 0; i <= str1.length(); i++)
                distance[i][0] = i;
        for (int j = 1; j <= str2.length(); j++)
                distance[0][j] = j;
 
        // Each cell takes the cheapest of a delete, an insert, or a match or substitution. For
        // "cat" and "cut" the result is 1.
        for (int i = 1; i <= str1.length(); i++)
            for (int j = 1; j <= str2.length(); j++)
                    distance[i][j] = minimum(
                                    distance[i - 1][j] + 1,
                                    distance[i][j - 1] + 1,
                                    distance[i - 1][j - 1]
                                                    + ((str1.charAt(i - 1) == str2.charAt(j - 1)) ? 0
                                                                    : 1));
 
        return distance[str1.length()][str2.length()];
    }
 
    private static int minimum(int a, int b, int c) {
        return Math.min(Math.min(a, b), c);
    }
}
