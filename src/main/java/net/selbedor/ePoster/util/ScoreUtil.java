/*
 * Turns a score counted in hundredths into text: it divides by 100, trims trailing zeros and
 * appends the tv_yuan string.
 */
package net.selbedor.ePoster.util;

import android.content.Context;

import net.selbedor.common.util.StringUtil;
import net.selbedor.ePoster.activity.R;

public class ScoreUtil {
    public static String getScore(Context context, double score) {
        double scoreDbl = score/100;
        String scoreStr = StringUtil.dropLastZero(scoreDbl);
        return scoreStr+context.getString(R.string.tv_yuan);
    }
}
