/*
 * Turns emoticon codes in chat text into inline images. getEmotions pairs each entry of the
 * R.array.emotions string array with a picture name built from its 1-based position.
 * toSpannableString wraps the text, finds bracketed codes with a regex and passes them to
 * dealExpression, which looks each code up in that list and covers it with an ImageSpan of the
 * drawable carrying that name.
 */
package com.hp.pfm.sauce2ylds.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.hp.pfm.sauce2ylds.activitys.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 得到表情的一个工具类
 */
public class FaceTextUtils {
    /**
     * Position i maps to number i + 1, so the first entry gets ue001; numbers of four or more
     * digits get no padding, e.g. 1000 gives ue1000.
     */
    public static List<FaceText> getEmotions(Context context) {
        String[] emotions = context.getResources().getStringArray(R.array.emotions);
        List<FaceText> ft = new ArrayList<FaceText>();

        for (int i = 0; i < emotions.length; i++) {
            String name;
            int number = i + 1;
            // 图片名补足三位数字，如 ue001、ue012、ue123
            if (String.valueOf(number).length() == 1) {
                name = "ue00" + number;
            } else if (String.valueOf(number).length() == 2) {
                name = "ue0" + number;
            } else {
                name = "ue" + number;
            }
            FaceText ftt = new FaceText(emotions[i], name);

            ft.add(ftt);
        }
        return ft;
    }

    /**
     * Null or empty text gives an empty SpannableString. The pattern, ignoring case, accepts one
     * to three letters, commas or CJK ideographs between square brackets, so "[ok]" matches while
     * "[abcd]" does not.
     */
    public static SpannableString toSpannableString(Context context, String text) {
        SpannableString ss = new SpannableString("");
        if (!TextUtils.isEmpty(text)) {
            ss = new SpannableString(text);
            String regex = "\\[([A-Z,\u4e00-\u9fa5]{1,3})\\]";
            // 通过传入的正则表达式来生成一个pattern
            Pattern sinaPatten = Pattern.compile(regex,
                    Pattern.CASE_INSENSITIVE);
            dealExpression(context, ss, sinaPatten, 0);
        }
        return ss;
    }

    /**
     * The whole match, brackets included, is compared with each FaceText's text, and the list is
     * rebuilt from resources for every match. Codes without an entry stay plain text. Each span
     * goes on the first occurrence of the code at or after start, and start then moves to that
     * occurrence's last character so a repeated code is found further on.
     */
    private static void dealExpression(Context context, SpannableString str, Pattern patten, int start) {
        Matcher matcher = patten.matcher(str);
        while (matcher.find()) {
            String group = matcher.group();
            String key = group;
            boolean flag = true;
            List<FaceText> faceList = getEmotions(context);
            for (FaceText faceText : faceList) {
                if (faceText.text.equals(key)) {
                    key = faceText.picsname;
                    flag = false;
                    break;
                }
            }
            if (flag == false) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap btp = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(key, "drawable", context.getPackageName()), options);
                ImageSpan span = new ImageSpan(context, btp);

                int spanStart = str.toString().indexOf(group, start);
                int spanEnd = spanStart + group.length();
                if (spanStart >= 0) {
                    str.setSpan(span, spanStart, spanEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                start = spanEnd - 1;
            }
        }
    }
}
