/*
 * Holds calculator state and amount formatting. Calculator keeps each finished operand in values,
 * with the operator after it in ops, and keeps the operand being typed in entry. press edits this
 * state key by key, and calculate evaluates it with × and ÷ before + and −. rounded bounds results
 * below LIMIT at four decimals, and uppercase spells a rounded amount from the digit and unit
 * tables.
 */
package cn.welbevo.icurrency;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Amount {
    static final BigDecimal LIMIT = new BigDecimal("1000000000000000");

    static final class Calculator {
        String entry = "0";
        final List<BigDecimal> values = new ArrayList<>();
        final List<String> ops = new ArrayList<>();
        /**
         * awaiting is true right after an operator, when entry still shows the previous operand;
         * completed is true right after =, when exact holds the unrounded result that entry shows
         * rounded.
         */
        boolean awaiting = false, completed = false;
        String error = null;
        BigDecimal exact = null;

        /**
         * Yields null while an error is shown, while an expression is pending, or when the value
         * is out of range; after = it rounds exact rather than the already rounded entry.
         */
        BigDecimal value() { try { if (error != null || !ops.isEmpty()) return null; BigDecimal last = exact == null ? new BigDecimal(entry) : exact; return rounded(last); } catch (ArithmeticException exception) { return null; } }

        String expression() { StringBuilder output = new StringBuilder(); for (int index = 0; index < ops.size(); index++) output.append(string(values.get(index))).append(' ').append(ops.get(index)).append(' '); return output.append(awaiting ? "" : entry).toString(); }

        void restore(BigDecimal value) { clear(); entry = string(value); }

        void clear() { entry = "0"; awaiting = completed = false; error = null; exact = null; values.clear(); ops.clear(); }

        void press(String key) {
            error = null;
            if (key.equals("AC")) { clear(); return; }
            // Ignored while awaiting; editing a result drops exact so the shortened text becomes
            // the value, and a lone minus left by deleting from -5 falls back to 0.
            if (key.equals("⌫")) { if (awaiting) return; if (completed) { completed = false; exact = null; } entry = entry.length() > 1 ? entry.substring(0, entry.length() - 1) : "0"; if (entry.equals("-")) entry = "0"; return; }
            if (key.equals("±")) { if (awaiting) { entry = "0"; awaiting = false; } if (completed) { completed = false; exact = null; } entry = entry.startsWith("-") ? entry.substring(1) : "-" + entry; return; }
            if (Arrays.asList(new String[]{"+", "−", "×", "÷"}).contains(key)) {
                // A second operator in a row replaces the last one instead of pushing another
                // operand, so 2 + × 3 becomes 2 × 3.
                if (awaiting && !ops.isEmpty()) ops.set(ops.size() - 1, key);
                else { try { values.add(exact == null ? new BigDecimal(entry) : exact); } catch (NumberFormatException exception) { error = "请输入有效数字"; return; } ops.add(key); awaiting = true; completed = false; exact = null; }
                return;
            }
            if (key.equals("=")) { calculate(); return; }
            if (awaiting || completed) { entry = "0"; awaiting = completed = false; exact = null; }
            if (key.equals(".")) { if (!entry.contains(".")) entry += "."; return; }
            String next = (entry.equals("0") ? "" : entry) + key, pure = next.replace("-", "");
            String[] sections = pure.split("\\.", -1);
            // At most 15 integer digits and 4 decimal places
            if (sections[0].length() <= 15 && (sections.length < 2 || sections[1].length() <= 4)) entry = next.isEmpty() ? "0" : next;
        }

        void calculate() {
            if (ops.isEmpty() || awaiting) return;
            try {
                List<BigDecimal> numbers = new ArrayList<>(values);
                numbers.add(new BigDecimal(entry));
                List<String> symbols = new ArrayList<>(ops);
                // Multiplication and division bind tighter, so fold them first
                for (int index = 0; index < symbols.size();) {
                    // Trace 2 + 3 × 4: numbers [2, 3, 4] and symbols [+, ×]; at index 1 the
                    // product 12 replaces 3 and 4 is removed, leaving [2, 12] and [+]; index does
                    // not advance, so chained × and ÷ fold left to right.
                    if (symbols.get(index).equals("×") || symbols.get(index).equals("÷")) {
                        numbers.set(index, apply(numbers.get(index), numbers.get(index + 1), symbols.remove(index)));
                        numbers.remove(index + 1);
                    } else index++;
                }
                BigDecimal result = numbers.get(0);
                for (int operatorIndex = 0; operatorIndex < symbols.size(); operatorIndex++) result = apply(result, numbers.get(operatorIndex + 1), symbols.get(operatorIndex));
                entry = string(rounded(result));
                exact = result;
                values.clear();
                ops.clear();
                completed = true;
            } catch (ArithmeticException exception) {
                // On failure the pending expression stays intact and only error is set, using the
                // exception's own message when it has one.
                error = exception.getMessage() == null ? "计算精度不足" : exception.getMessage();
            }
        }

        BigDecimal apply(BigDecimal left, BigDecimal right, String operator) {
            BigDecimal result = switch (operator) {
                case "+" -> left.add(right);
                case "−" -> left.subtract(right);
                case "×" -> left.multiply(right);
                // Any operator other than the first three divides, to 38 significant digits
                // rounded half up; a zero divisor is rejected first.
                default -> { if (right.signum() == 0) throw new ArithmeticException("无法除以零"); yield left.divide(right, new MathContext(38, RoundingMode.HALF_UP)); }
            };
            if (result.precision() > 38) throw new ArithmeticException("计算精度不足");
            return result;
        }
    }

    /**
     * Checked both before and after rounding, since half-up carries 999999999999999.99995 up to
     * 10^15; a zero of any scale comes back as BigDecimal.ZERO.
     */
    static BigDecimal rounded(BigDecimal value) { if (value.abs().compareTo(LIMIT) >= 0) throw new ArithmeticException("超出支持范围"); BigDecimal result = value.setScale(4, RoundingMode.HALF_UP).stripTrailingZeros(); if (result.abs().compareTo(LIMIT) >= 0) throw new ArithmeticException("超出支持范围"); return result.signum() == 0 ? BigDecimal.ZERO : result; }

    static String string(BigDecimal value) { return value.stripTrailingZeros().toPlainString(); }

    static String uppercase(BigDecimal value) {
        BigDecimal normalized = rounded(value);
        String[] pieces = normalized.abs().toPlainString().split("\\.");
        long integer = Long.parseLong(pieces[0]);
        String[] digits = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"}, sectionUnits = {"", "拾", "佰", "仟"}, groupUnits = {"", "万", "亿", "兆"};
        // Split the integer part into groups of four digits, lowest first
        List<Integer> groups = new ArrayList<>();
        long remaining = integer;
        do {
            groups.add((int) (remaining % 10000));
            remaining /= 10000;
        } while (remaining > 0);
        StringBuilder integerPart = new StringBuilder();
        boolean missingGap = false;
        for (int group = groups.size() - 1; group >= 0; group--) {
            int number = groups.get(group);
            if (number == 0) { if (integerPart.length() > 0) missingGap = true; continue; }
            // A zero digit also precedes a lower group under 1000: for example, 10005 splits into
            // groups 5 and 1, giving one ten-thousand, the zero digit, then five.
            if (integerPart.length() > 0 && (missingGap || number < 1000)) integerPart.append("零");
            missingGap = false;
            StringBuilder section = new StringBuilder();
            boolean sectionGap = false;
            for (int index = 3, divisor = 1000; index >= 0; index--, divisor /= 10) {
                int digit = number / divisor % 10;
                // Within a group, zeros between nonzero digits collapse into one zero digit and
                // trailing zeros are dropped, so 1001 reads one thousand, zero, one.
                if (digit == 0) { if (section.length() > 0) sectionGap = true; }
                else { if (sectionGap) section.append("零"); section.append(digits[digit]).append(sectionUnits[index]); sectionGap = false; }
            }
            integerPart.append(section).append(groupUnits[group]);
        }
        if (integerPart.length() == 0) integerPart.append("零");
        String fraction = (pieces.length > 1 ? pieces[1] : "") + "0000";
        String[] fractionUnits = {"角", "分", "厘", "毫"};
        StringBuilder fractionPart = new StringBuilder();
        boolean fractionGap = false;
        for (int index = 0; index < 4; index++) {
            int digit = fraction.charAt(index) - '0';
            // A zero before a fractional digit is written only if an integer part or an earlier
            // fraction digit precedes it, so 0.05 starts directly with its digit while 12.05 gets
            // a zero digit first.
            if (digit == 0) fractionGap = true;
            else { if (fractionGap && (integer != 0 || fractionPart.length() > 0)) fractionPart.append("零"); fractionPart.append(digits[digit]).append(fractionUnits[index]); fractionGap = false; }
        }
        // The closing mark is added when there are no fraction digits or only the first decimal
        // place is nonzero, as in 12.5.
        if (fractionPart.length() == 0 || fraction.substring(1, 4).equals("000")) fractionPart.append("整");
        return (normalized.signum() < 0 ? "负" : "") + integerPart + "元" + fractionPart;
    }

}
