package com.caldalix.kmaster.formatting.engine.handlers;

import java.io.Serializable;

/**
 * Parsed form of a single format token: minimum length, maximum length and symbol.
 */
class FormatComponent implements Serializable {
    /**
     * maxLength -1 means no maximum was given.
     */
    public int minLength = 0;
    public int maxLength = -1;
    public String symbol = null;

    //init with format token
    FormatComponent(String formatToken) {
        set(formatToken);
    }

    /**
     * Sets the component from a format token of the form
     * [min][.max]symbol, e.g. "5.10s" or "n".
     *
     * @param token format descriptor token
     */
    public void set(String token) {
        // The token must hold a symbol after any digits: a token of digits alone runs past its
        // end. For example, "5.10s" gives min 5, max 10, symbol "s", and ".3n" gives max 3.
        StringBuffer temp = new StringBuffer();
        int pos = 0;
        boolean applyDefault = false;

        if (!Character.isDigit(token.charAt(0)))
            applyDefault = true;
        //read minimum length
        while (Character.isDigit(token.charAt(pos))) {
            temp.append(token.charAt(pos));
            pos++;
        }

        if (temp.length() > 0) {
            minLength = Integer.parseInt(temp.toString());
            temp.delete(0, temp.length());
        }

        //read maximum length
        if (token.charAt(pos) == '.') {
            pos++;
            while (Character.isDigit(token.charAt(pos))) {
                temp.append(token.charAt(pos));
                pos++;
            }

        }

        if (temp.length() > 0) {
            maxLength = Integer.parseInt(temp.toString());
            temp.delete(0, temp.length());
        }

        while (pos < token.length()) {
            temp.append(token.charAt(pos));
            pos++;
        }
        symbol = temp.toString();

        // Only a bare "n" with no leading digits gets minimum 1. "0n" keeps 0.
        if (symbol.equals("n") && applyDefault)
            minLength = 1;
    }
}
