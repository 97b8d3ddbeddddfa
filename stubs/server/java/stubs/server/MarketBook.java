/* Local stand-in for the app's servers (stubs/, see README): a market's symbol table with quotes from a seeded random walk. */
package stubs.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The symbol table of one market with a price per symbol driven by a seeded random walk. tick()
 * moves the prices and tells the listeners which symbols changed.
 */
public class MarketBook {

    public interface Listener {
        void onQuotes(MarketBook book, List<Instrument> changed);
    }

    public static class Instrument {
        public final String sym;
        public final String enName;
        public final String cnName;
        public final int decimals;
        public final int lotSize;
        public final String session;
        final double tickSize;
        double last;
        double prevClose;
        double open;
        double high;
        double low;
        long volume;
        double amount;

        Instrument(String sym, String enName, String cnName, int decimals, int lotSize, double price, String session) {
            this.sym = sym;
            this.enName = enName;
            this.cnName = cnName;
            this.decimals = decimals;
            this.lotSize = lotSize;
            this.session = session;
            this.tickSize = Math.pow(10, -decimals);
            this.last = price;
            this.prevClose = price;
            this.open = price;
            this.high = price;
            this.low = price;
        }

        String fmt(double v) {
            return String.format(Locale.ROOT, "%." + decimals + "f", v);
        }

        /**
         * Quote fields by the client's field ids, values as text.
         */
        public synchronized Map<Integer, String> fields() {
            Map<Integer, String> d = new LinkedHashMap<Integer, String>();
            // rounded to whole ticks and hundredths of a percent, so no "-0.00" shows
            double change = Math.round((last - prevClose) / tickSize) * tickSize;
            d.put(31, fmt(last));
            d.put(140, fmt(prevClose));
            d.put(1025, fmt(open));
            d.put(332, fmt(high));
            d.put(333, fmt(low));
            d.put(14, String.valueOf(volume));
            d.put(20011, String.format(Locale.ROOT, "%.2f", amount));
            d.put(20004, fmt(change));
            d.put(20005, String.format(Locale.ROOT, "%.2f", Math.round(change * 10000 / prevClose) / 100.0));
            d.put(20029, String.format(Locale.ROOT, "%.2f", Math.round((high - low) * 10000 / prevClose) / 100.0));
            // five levels each side, one tick apart: 20101.. bid/ask prices (odd bid, even ask), 20111.. sizes
            for (int i = 0; i < 5; i++) {
                d.put(20101 + 2 * i, fmt(last - (i + 1) * tickSize));
                d.put(20102 + 2 * i, fmt(last + (i + 1) * tickSize));
                d.put(20111 + 2 * i, String.valueOf(lotSize * (10 + ((volume + 7 * i) % 40))));
                d.put(20112 + 2 * i, String.valueOf(lotSize * (10 + ((volume + 11 * i) % 40))));
            }
            d.put(132, d.get(20101));
            d.put(133, d.get(20102));
            d.put(134, d.get(20111));
            d.put(135, d.get(20112));
            return d;
        }

        synchronized void step(Random random) {
            // a step of at most 3 ticks, pulled back towards the previous close beyond +-5 %
            int ticks = random.nextInt(7) - 3;
            double drift = (last - prevClose) / prevClose;
            if (Math.abs(drift) > 0.05) {
                ticks = drift > 0 ? -Math.abs(ticks) : Math.abs(ticks);
            }
            last = Math.max(tickSize, last + ticks * tickSize);
            high = Math.max(high, last);
            low = Math.min(low, last);
            long qty = (long) lotSize * (1 + random.nextInt(20));
            volume += qty;
            amount += qty * last;
        }
    }

    private final String mMarket;
    private final Random mRandom;
    private final Map<String, Instrument> mInstruments = new LinkedHashMap<String, Instrument>();
    private final List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();

    public MarketBook(String market, long seed) {
        mMarket = market;
        mRandom = new Random(seed ^ market.hashCode());
    }

    public String market() {
        return mMarket;
    }

    void addInstrument(String sym, String enName, String cnName, int decimals, int lotSize, double price, String session) {
        mInstruments.put(sym, new Instrument(sym, enName, cnName, decimals, lotSize, price, session));
    }

    public Instrument get(String sym) {
        return mInstruments.get(sym);
    }

    public Collection<String> symbols() {
        return mInstruments.keySet();
    }

    public void addListener(Listener l) {
        mListeners.add(l);
    }

    public void removeListener(Listener l) {
        mListeners.remove(l);
    }

    /**
     * Moves the price of about half of the symbols, then notifies the listeners.
     */
    public void tick() {
        List<Instrument> changed = new ArrayList<Instrument>();
        synchronized (mRandom) {
            for (Instrument ins : mInstruments.values()) {
                if (mRandom.nextBoolean()) {
                    ins.step(mRandom);
                    changed.add(ins);
                }
            }
        }
        if (!changed.isEmpty()) {
            for (Listener l : mListeners) {
                l.onQuotes(this, changed);
            }
        }
    }
}
