/*
 * Escapes a string for HTML by replacing markup characters and a fixed set of Latin-1 symbols,
 * card suits, math symbols, arrows, punctuation and Greek letters with character entities. Each
 * str.replace pass swaps every occurrence of one exact character, one pass after another. A null
 * or empty input returns an empty string.
 */
package com.renvarix.blossom.utils;

import android.text.TextUtils;

/**
 * HtmlUtils
 */
public class HtmlUtils {


    public static String replace(String str) {
        // TextUtils.isEmpty is true for both null and "", so both skip every pass and reach the
        // final return.
        if (!TextUtils.isEmpty(str)) {


            // Among ASCII characters only <, > and " are replaced, and ampersands are left alone.
            // "a<b" becomes "a&lt;b", while text that already holds an entity such as &lt; passes
            // through unchanged.
            str = str.replace("<", "&lt;");
            str = str.replace(">", "&gt;");
            str = str.replace("\"", "&quot;");
            // Every entity inserted from here on contains only ASCII letters, digits, '&', '#' and
            // ';', and no later pass looks for any of them. So no entity is escaped twice, and the
            // order of these passes does not change the result.
            str = str.replace("µ", "&micro;");
            str = str.replace("´", "&acute;");
            str = str.replace("³", "&sup3;");
            str = str.replace("²", "&sup2;");
            str = str.replace("±", "&plusmn;");
            str = str.replace("°", "&deg;");
            str = str.replace("¯", "&macr;");
            str = str.replace("®", "&reg;");
            str = str.replace("¬", "&not;");
            str = str.replace("«", "&laquo;");
            str = str.replace("©", "&copy;");
            str = str.replace("¨", "&uml;");
            str = str.replace("§", "&sect;");
            str = str.replace("¦", "&brvbar;");
            str = str.replace("¥", "&yen;");
            str = str.replace("¤", "&curren;");
            str = str.replace("£", "&pound;");
            // The cent sign gets the numeric reference &#162; instead of a named entity, and 162
            // is its Unicode code point.
            str = str.replace("¢", "&#162;");
            str = str.replace("¡", "&iexcl;");

            // sign
            str = str.replace("♦", "&diams;");
            str = str.replace("♥", "&hearts;");
            str = str.replace("♣", "&clubs;");
            str = str.replace("♠", "&spades;");
            str = str.replace("◊", "&loz;");

            // math symbols and arrows
            str = str.replace("⌋", "&rfloor;");
            str = str.replace("⌊", "&lfloor;");
            str = str.replace("⌉", "&rceil;");
            str = str.replace("⌈", "&lceil;");
            str = str.replace("⋅", "&sdot;");
            str = str.replace("⊥", "&perp;");
            str = str.replace("⊗", "&otimes;");
            str = str.replace("⊕", "&oplus;");
            str = str.replace("⊇", "&supe;");
            str = str.replace("⊆", "&sube;");
            str = str.replace("⊄", "&nsub;");
            str = str.replace("⊃", "&sup;");
            str = str.replace("⊂", "&sub;");
            // Symbols are replaced wherever they appear, even inside words; "x≥0 → ∞" becomes
            // "x&ge;0 &rarr; &infin;".
            str = str.replace("≥", "&ge;");
            str = str.replace("≤", "&le;");
            str = str.replace("≡", "&equiv;");
            str = str.replace("≠", "&ne;");
            str = str.replace("≈", "&asymp;");
            str = str.replace("≅", "&cong;");
            str = str.replace("∼", "&sim;");
            str = str.replace("∴", "&there4;");
            str = str.replace("∫", "&int;");
            str = str.replace("∪", "&cup;");
            str = str.replace("∩", "&cap;");
            str = str.replace("∨", "&or;");
            str = str.replace("∧", "&and;");
            str = str.replace("∠", "&ang;");
            str = str.replace("∞", "&infin;");
            str = str.replace("∝", "&prop;");
            str = str.replace("√", "&radic;");
            str = str.replace("∗", "&lowast;");
            str = str.replace("−", "&minus;");
            str = str.replace("∑", "&sum;");
            str = str.replace("∏", "&prod;");
            str = str.replace("∋", "&ni;");
            str = str.replace("∉", "&notin;");
            str = str.replace("∈", "&isin;");
            str = str.replace("∇", "&nabla;");
            str = str.replace("∅", "&empty;");
            str = str.replace("∃", "&exist;");
            str = str.replace("∂", "&part;");
            str = str.replace("∀", "&forall;");
            str = str.replace("⇔", "&hArr;");
            str = str.replace("⇓", "&dArr;");
            str = str.replace("⇒", "&rArr;");
            str = str.replace("⇑", "&uArr;");
            str = str.replace("⇐", "&lArr;");
            str = str.replace("↵", "&crarr;");
            str = str.replace("↔", "&harr;");
            str = str.replace("↓", "&darr;");
            str = str.replace("→", "&rarr;");
            str = str.replace("↑", "&uarr;");
            str = str.replace("←", "&larr;");
            str = str.replace("ℵ", "&alefsym;");
            str = str.replace("™", "&trade;");
            str = str.replace("ℜ", "&real;");
            str = str.replace("ℑ", "&image;");
            str = str.replace("℘", "&weierp;");

            // punctuation and greek letters
            str = str.replace("⁄", "&frasl;");
            str = str.replace("‾", "&oline;");
            str = str.replace("″", "&Prime;");
            str = str.replace("′", "&prime;");
            // Only the single ellipsis character is matched, so three separate periods stay as
            // they are.
            str = str.replace("…", "&hellip;");
            str = str.replace("•", "&bull;");
            str = str.replace("ϖ", "&piv;");
            str = str.replace("ϒ", "&upsih;");
            str = str.replace("ϑ", "&thetasym;");
            str = str.replace("ω", "&omega;");
            str = str.replace("ψ", "&psi;");
            str = str.replace("χ", "&chi;");
            str = str.replace("φ", "&phi;");
            str = str.replace("υ", "&upsilon;");
            str = str.replace("τ", "&tau;");
            str = str.replace("σ", "&sigma;");
            str = str.replace("ς", "&sigmaf;");
            str = str.replace("ρ", "&rho;");
            str = str.replace("π", "&pi;");
            str = str.replace("ξ", "&xi;");
            str = str.replace("ν", "&nu;");
            str = str.replace("μ", "&mu;");
            str = str.replace("λ", "&lambda;");
            str = str.replace("κ", "&kappa;");
            str = str.replace("ι", "&iota;");
            str = str.replace("θ", "&theta;");
            str = str.replace("η", "&eta;");
            str = str.replace("ζ", "&zeta;");
            str = str.replace("ε", "&epsilon;");
            str = str.replace("δ", "&delta;");
            str = str.replace("γ", "&gamma;");
            str = str.replace("β", "&beta;");
            str = str.replace("α", "&alpha;");
            str = str.replace("Ω", "&Omega;");
            str = str.replace("Ψ", "&Psi;");
            str = str.replace("Χ", "&Chi;");
            str = str.replace("Φ", "&Phi;");
            str = str.replace("Υ", "&Upsilon;");
            str = str.replace("Τ", "&Tau;");
            str = str.replace("Σ", "&Sigma;");
            // Matching is by exact code point, so a Latin letter that looks like one of the Greek
            // capitals in these passes, such as P, is not changed; only the Greek character itself
            // is escaped.
            str = str.replace("\u03a1", "&Rho;");
            str = str.replace("Π", "&Pi;");
            str = str.replace("Ο", "&Omicron;");
            str = str.replace("Ξ", "&Xi;");
            str = str.replace("Ν", "&Nu;");
            str = str.replace("Μ", "&Mu;");
            str = str.replace("Λ", "&Lambda;");
            str = str.replace("Κ", "&Kappa;");
            str = str.replace("Ι", "&Iota;");
            str = str.replace("Θ", "&Theta;");
            str = str.replace("Η", "&Eta;");
            str = str.replace("Ζ", "&Zeta;");
            str = str.replace("Ε", "&Epsilon;");
            str = str.replace("Δ", "&Delta;");
            str = str.replace("Γ", "&Gamma;");
            str = str.replace("Β", "&Beta;");
            str = str.replace("Α", "&Alpha;");
            return str;
        }



        return "";
    }
}
