package com.twitter.sdk.android.tweetui;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Twitter Kit's search timeline (not served here): instead of Twitter's search API it
 * searches the tweets of the data file search_tweets.json beside this class. A tweet matches when
 * every word of the query is one of its words, case aside; a word matches a hashtag or mention of
 * the same name ("techconf25" finds "#techconf25"), a word starting with '#' only a hashtag. Pages
 * come newest first (highest id first), at most maxItemsPerRequest tweets each.
 */
public class SearchTimeline {

    static final String DATA_FILE = "search_tweets.json";

    private static final int DEFAULT_ITEMS_PER_REQUEST = 30;

    private final String query;
    private final int maxItemsPerRequest;
    private List<Tweet> matches;

    SearchTimeline(String query, int maxItemsPerRequest) {
        this.query = query;
        this.maxItemsPerRequest = maxItemsPerRequest;
    }

    /**
     * The next page back in time: matching tweets with an id up to maxId (all when maxId is null),
     * newest first.
     */
    List<Tweet> previous(Long maxId) {
        if (matches == null) {
            matches = search(readTweets(), query);
        }
        List<Tweet> page = new ArrayList<>();
        for (Tweet tweet : matches) {
            if (page.size() == maxItemsPerRequest) {
                break;
            }
            if (maxId == null || tweet.id <= maxId) {
                page.add(tweet);
            }
        }
        return page;
    }

    int getMaxItemsPerRequest() {
        return maxItemsPerRequest;
    }

    private static List<Tweet> readTweets() {
        InputStream in = SearchTimeline.class.getResourceAsStream(DATA_FILE);
        if (in == null) {
            throw new IllegalStateException("missing tweet data file " + DATA_FILE);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            List<Tweet> tweets = new Gson().fromJson(reader, new TypeToken<List<Tweet>>() {}.getType());
            return tweets != null ? tweets : new ArrayList<Tweet>();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("unreadable tweet data file " + DATA_FILE, e);
        }
    }

    private static List<Tweet> search(List<Tweet> tweets, String query) {
        String[] terms = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<Tweet> found = new ArrayList<>();
        for (Tweet tweet : tweets) {
            List<String> words = words(tweet.text);
            boolean all = true;
            for (String term : terms) {
                if (term.isEmpty()) {
                    continue;
                }
                if (!hasWord(words, term)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                found.add(tweet);
            }
        }
        Collections.sort(found, new Comparator<Tweet>() {
            @Override
            public int compare(Tweet a, Tweet b) {
                return Long.compare(b.id, a.id);
            }
        });
        return found;
    }

    private static boolean hasWord(List<String> words, String term) {
        for (String word : words) {
            if (term.startsWith("#") ? word.equals(term) : strip(word).equals(term)) {
                return true;
            }
        }
        return false;
    }

    /** The words of a text, lower case, keeping a leading '#' or '@'. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        if (text == null) {
            return words;
        }
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}_#@]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static String strip(String word) {
        return word.startsWith("#") || word.startsWith("@") ? word.substring(1) : word;
    }

    public static class Builder {

        private String query;
        private Integer maxItemsPerRequest = DEFAULT_ITEMS_PER_REQUEST;

        public Builder() {
        }

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public Builder maxItemsPerRequest(Integer maxItemsPerRequest) {
            this.maxItemsPerRequest = maxItemsPerRequest;
            return this;
        }

        public SearchTimeline build() {
            if (query == null) {
                throw new IllegalStateException("query must not be null");
            }
            return new SearchTimeline(query, maxItemsPerRequest);
        }
    }
}
