package Vibrator;

public final class SmsConfig {
    // country, keyword, premium number, price
    private static String[][] table = new String[][]{{"US", "MASSAGE", "55500", "$4.99"}, {"CA", "MASSAGE", "55511", "$4.99 CAD"}, {"FR", "MASSAGE", "55522", "4.50 EUR"}, {"HK", "MASSAGE", "55533", "HK$38"}};

    // {keyword, number, price, country} for the phone's country, or null where it has no premium SMS number
    public static String[] params() {
        String locale = System.getProperty("microedition.locale");
        if (locale == null) {
            return null;
        } else {
            int cut = Math.max(locale.indexOf('-'), locale.indexOf('_'));
            String country = cut < 0 ? null : locale.substring(cut + 1);

            for(int i = 0; i < table.length; ++i) {
                if (table[i][0].equals(country)) {
                    return new String[]{table[i][1], table[i][2], table[i][3], table[i][0]};
                }
            }

            return null;
        }
    }
}
