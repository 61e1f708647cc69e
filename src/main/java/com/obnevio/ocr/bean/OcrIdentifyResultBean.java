/*
 * Gson-mapped model of a text recognition response: a list of detected text lines, a separate
 * count of them, a direction value and a log id. Each WordsResult pairs recognized text with an
 * OcrLocation box given by its left and top origin plus width and height, e.g. left 10, top 20,
 * width 100 gives a right edge at 110. The list can be built up in code through addWordsResult as
 * well as filled by Gson.
 */
package com.obnevio.ocr.bean;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * OcrIdentifyResultBean bean
 */
public class OcrIdentifyResultBean {

    /**
     * Stays null until Gson fills it or a setter or addWordsResult runs.
     */
    @SerializedName("words_result")
    private List<WordsResult> wordsResult;

    /**
     * Taken from the response as given; setWordsResult and addWordsResult do not change it, so it
     * can differ from the list size.
     */
    @SerializedName("words_result_num")
    private int wordsResultNum;

    @SerializedName("direction")
    private int direction;

    @SerializedName("log_id")
    private long logId;

    /**
     * Detect text line position location information
     */
    public class WordsResult {
        /**
         * WordsResult and OcrLocation are inner, non-static classes, so code that creates them
         * with new needs an enclosing instance of the outer class.
         */
        @SerializedName("location")
        private OcrLocation location;

        /**
         * Detect text
         */
        @SerializedName("words")
        private String words;

        public OcrLocation getLocation() {
            return location;
        }

        public String getWords() {
            return words;
        }

        public void setLocation(OcrLocation uri) {
            this.location = uri;
        }

        public void setWords(String words) {
            this.words = words;
        }

        /**
         * Location information of text position in the detection line.
         */
        public class OcrLocation {
            /**
             * Detect the width of the text line
             */
            @SerializedName("width")
            private int width;

            /**
             * Detect the height of the text line
             */
            @SerializedName("height")
            private int height;

            /**
             * Detect the top Y coordinate value of the line
             */
            @SerializedName("top")
            private int top;

            /**
             * Detect the left X coordinate value of the line
             */
            @SerializedName("left")
            private int left;

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public int getTop() {
                return top;
            }

            public int getLeft() {
                return left;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setTop(int top) {
                this.top = top;
            }

            public void setLeft(int left) {
                this.left = left;
            }
        }
    }

    public List<WordsResult> getWordsResult() {
        return wordsResult;
    }

    public int getWordsResultNum() {
        return wordsResultNum;
    }

    public int getDirection() {
        return direction;
    }

    public long getLogId() {
        return logId;
    }

    public void setWordsResult(List<WordsResult> wordsResult) {
        this.wordsResult = wordsResult;
    }

    /**
     * Creates an ArrayList on first use so callers can append without setting a list first; after
     * setWordsResult it appends to that same list object.
     */
    public void addWordsResult(WordsResult wordsResult) {
        if (this.wordsResult == null) {
            this.wordsResult = new ArrayList<>();
        }
        this.wordsResult.add(wordsResult);
    }

    public void setWordsResultNum(int wordsResultNum) {
        this.wordsResultNum = wordsResultNum;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }
}
