/* Local stand-in for the app's servers (stubs/, see README): the login gateway's watchlist requests (favourite symbols and groups). */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import pkt.java.BasePacket;
import pkts.AddFavoriteSymbolPacket;
import pkts.EditFavoriteSymbolPacket;
import pkts.FavoriteSymbolUpdatePacket;
import pkts.GetFavoriteSymbolPacket;
import pkts.RemoveFavoriteSymbolPacket;

/**
 * The login gateway's watchlist requests (favourite symbols and groups). Each user has per market
 * a list of symbols (User.favorites, in order), the tags (group names) of each symbol and the list
 * of groups; every request is answered with the whole watchlist of the market.
 */
public class LoginFavorites implements Session.Handler {

    /** Most symbols a watchlist holds (the app's FavoriteSymbolManager.getMaxSymbols). */
    static final int MAX_SYMBOLS = 200;

    /** The groups of one market's watchlist and the tags of its symbols. */
    static class Groups {
        final List<String> tags = new ArrayList<String>();
        final Map<String, List<String>> symbolTags = new LinkedHashMap<String, List<String>>();
    }

    private static final Map<ServerState.User, Map<String, Groups>> GROUPS = new WeakHashMap<ServerState.User, Map<String, Groups>>();

    static Groups groups(ServerState.User user, String market) {
        synchronized (GROUPS) {
            Map<String, Groups> byMarket = GROUPS.get(user);
            if (byMarket == null) {
                byMarket = new LinkedHashMap<String, Groups>();
                GROUPS.put(user, byMarket);
            }
            Groups g = byMarket.get(market);
            if (g == null) {
                g = new Groups();
                byMarket.put(market, g);
            }
            return g;
        }
    }

    @Override
    public boolean handle(Session session, BasePacket p) throws Exception {
        ServerState.User user = session.user();
        String market;
        if (p instanceof GetFavoriteSymbolPacket) {
            market = ((GetFavoriteSymbolPacket) p).m_market;
        } else if (p instanceof AddFavoriteSymbolPacket) {
            AddFavoriteSymbolPacket a = (AddFavoriteSymbolPacket) p;
            market = a.m_market;
            if (user != null) {
                add(session, user, market, a.m_symbol, a.m_omit_tag ? null : a.m_tag);
            }
        } else if (p instanceof RemoveFavoriteSymbolPacket) {
            RemoveFavoriteSymbolPacket r = (RemoveFavoriteSymbolPacket) p;
            market = r.m_market;
            if (user != null && user.favorites.containsKey(market)) {
                synchronized (user) {
                    user.favorites.get(market).remove(r.m_symbol);
                    groups(user, market).symbolTags.remove(r.m_symbol);
                }
            }
        } else if (p instanceof EditFavoriteSymbolPacket) {
            EditFavoriteSymbolPacket e = (EditFavoriteSymbolPacket) p;
            market = e.m_market;
            if (user != null) {
                edit(session, user, e);
            }
        } else {
            return false;
        }
        session.send(update(user, market));
        return true;
    }

    /** Adds a symbol of the market's table (tagged with the group it was added to) unless full. */
    private static void add(Session session, ServerState.User user, String market, String symbol, String tag) {
        MarketBook book = session.state().book(market);
        if (book == null || book.get(symbol) == null) {
            return;
        }
        synchronized (user) {
            List<String> list = user.favorites.get(market);
            Groups g = groups(user, market);
            if (!list.contains(symbol)) {
                if (list.size() >= MAX_SYMBOLS) {
                    return;
                }
                list.add(symbol);
            }
            if (tag != null && !tag.isEmpty()) {
                List<String> tags = g.symbolTags.get(symbol);
                if (tags == null) {
                    tags = new ArrayList<String>();
                    g.symbolTags.put(symbol, tags);
                }
                if (!tags.contains(tag)) {
                    tags.add(tag);
                }
            }
        }
    }

    /**
     * The app sends the whole watchlist: the symbols in their order with their tags, and the groups
     * in their order; symbols not in the market's table are dropped.
     */
    private static void edit(Session session, ServerState.User user, EditFavoriteSymbolPacket e) {
        MarketBook book = session.state().book(e.m_market);
        if (book == null) {
            return;
        }
        synchronized (user) {
            Groups g = groups(user, e.m_market);
            List<String> list = new ArrayList<String>();
            g.symbolTags.clear();
            for (EditFavoriteSymbolPacket.Symbol s : e.m_symbols) {
                if (book.get(s.m_symbol) != null && !list.contains(s.m_symbol) && list.size() < MAX_SYMBOLS) {
                    list.add(s.m_symbol);
                    List<String> tags = new ArrayList<String>();
                    if (s.m_tags != null) {
                        for (EditFavoriteSymbolPacket.SymTag t : s.m_tags) {
                            tags.add(t.m_tag);
                        }
                    }
                    g.symbolTags.put(s.m_symbol, tags);
                }
            }
            user.favorites.put(e.m_market, list);
            g.tags.clear();
            for (EditFavoriteSymbolPacket.Tag t : e.m_tags) {
                if (!g.tags.contains(t.m_tag)) {
                    g.tags.add(t.m_tag);
                }
            }
        }
    }

    /** The user's watchlist of the market (empty when no user is logged in). */
    static FavoriteSymbolUpdatePacket update(ServerState.User user, String market) {
        FavoriteSymbolUpdatePacket f = new FavoriteSymbolUpdatePacket();
        f.m_market = market;
        List<String> favorites = user == null ? null : user.favorites.get(market);
        if (favorites != null) {
            synchronized (user) {
                Groups g = groups(user, market);
                for (String sym : favorites) {
                    FavoriteSymbolUpdatePacket.Symbol s = new FavoriteSymbolUpdatePacket.Symbol();
                    s.m_symbol = sym;
                    List<String> tags = g.symbolTags.get(sym);
                    if (tags != null) {
                        for (String t : tags) {
                            FavoriteSymbolUpdatePacket.SymTag st = new FavoriteSymbolUpdatePacket.SymTag();
                            st.m_tag = t;
                            Packets.omitExcept(st);
                            s.m_tags.add(st);
                        }
                    }
                    Packets.omitExcept(s);
                    f.m_symbols.add(s);
                }
                for (String t : g.tags) {
                    FavoriteSymbolUpdatePacket.Tag tag = new FavoriteSymbolUpdatePacket.Tag();
                    tag.m_tag = t;
                    Packets.omitExcept(tag);
                    f.m_tags.add(tag);
                }
            }
        }
        return f;
    }
}
