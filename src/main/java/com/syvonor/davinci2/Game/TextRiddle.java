/*
 * Represents a text riddle loaded from a level's XML: its question, accepted answers, hint, image,
 * explanation, and hints for specific wrong answers. parsePuzzle builds it from the first puzzle
 * element. checkAnswer accepts input that contains every word of any one accepted answer, after
 * folding a few Cyrillic letter variants.
 */
package com.syvonor.davinci2.Game;

import android.util.Log;

import com.syvonor.davinci2.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TextRiddle {
    public static enum PuzzleType {
        NUMERIC,
        WORDS
    }

    private static final String TAG = TextRiddle.class.getName();
    private String question, hint, image, explanation;
    private final List<String> answers;
    private PuzzleType type;
    /**
     * Maps an exact wrong answer to its hint; parsePuzzle fills it, and a riddle built only
     * through the constructor keeps null here.
     */
    private Map<String,String> wrongAnswers = null;
    private boolean needCalc;

    public TextRiddle(String question, List<String> answers, String hint, String image) {
        this.question = question;
        this.answers = answers;
        this.hint = hint;
        this.image = image;
        type = PuzzleType.WORDS;
    }

    public void setType(PuzzleType type) {
        this.type = type;
    }

    public void setCalc(boolean needCalc) {
        this.needCalc = needCalc;
    }

    public void setExplanation(String expl) {
        explanation = expl;
    }

    public PuzzleType getType() {
        return type;
    }

    public String getQuestion() {
        return question;
    }

    public String getHint() {
        return hint;
    }

    public String getImage() {
        return image;
    }

    /**
     * The first answer in document order counts as the canonical one; this throws if no answers
     * were parsed.
     */
    public String getRightAnswer() { return answers.get(0); }

    public String getExplanation() {
        return explanation;
    }

    public boolean getNeedCalc() {
        return needCalc;
    }

    /**
     * Folds Й to И and ё to Е in both cases, so input typed with either form matches answers
     * written with the other.
     */
    private String prepareAnswer(String baseString) {
        baseString = baseString.replaceAll("Й", "И");
        baseString = baseString.replaceAll("й", "и");
        baseString = baseString.replaceAll("ё", "е");
        baseString = baseString.replaceAll("Ё", "Е");
        return baseString;
    }

    public boolean checkAnswer(String input) {
        boolean result = false;
        Log.v(TAG, "Input answer: " + input);
        // Input is trimmed and folded the same way as the answers before matching.
        String inputString = prepareAnswer(input.trim());

        Log.v(TAG, "Replaced answer: " + inputString);

        for (String answer : answers) {
            answer = prepareAnswer(answer);
            // Words may appear anywhere in the input and in any order. For the answer "red hat",
            // the input "the Hat is red" finds both words and is accepted, while "red cap" fails
            // on hat.
            String[] answerWords = answer.split("\\s+");
            boolean check = true;
            for (String word : answerWords) {
                // The answer word is inserted as regex text, so characters such as . or ? in an
                // answer keep their regex meaning.
                Pattern pattern = Pattern.compile(buildPattern(word), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                Matcher matcher = pattern.matcher(inputString);
                if (!matcher.find()) {
                    check = false;
                    break;
                }
            }
            if (check) {
                result = true;
                break;
            }
        }

        return result;
    }

    public static TextRiddle parsePuzzle(GameLevel level) {
        Document doc = ContentLoader.extractPuzzleOfLevel(level);

        NodeList puzzles = doc.getElementsByTagName("puzzle");
        Node puzzleNode = puzzles.item(0);
        String question = null, hint = null, image = null, explain = null;
        List<String> answers = new ArrayList<String>();
        Map<String, String> wrongAnswers = new HashMap<String, String>();

        for (Node child = puzzleNode.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Only element children that have content are read, so an empty element such as
            // <hint/> leaves its field null. A repeated single-value tag keeps its last value,
            // while answers accumulate.
            if (child.getNodeType() == Node.ELEMENT_NODE && child.hasChildNodes()) {
                if (child.getNodeName().equals("question")) {
                    question = ContentLoader.getTagValue(child);
                } else if (child.getNodeName().equals("image")) {
                    image = ContentLoader.getTagValue(child);
                } else if (child.getNodeName().equals("hint")) {
                    hint = ContentLoader.getTagValue(child);
                } else if (child.getNodeName().equals("answer")) {
                    answers.add(ContentLoader.getTagValue(child));
                } else if (child.getNodeName().equals("wrongAnswer")) {
                    // Each wrongAnswer needs an answer attribute, which is used as the key; the
                    // element's text is the hint.
                    String wrongAnswer = child.getAttributes().getNamedItem("answer").getNodeValue();
                    String wrongAnswerHint = ContentLoader.getTagValue(child);
                    wrongAnswers.put(wrongAnswer, wrongAnswerHint);
                } else if (child.getNodeName().equals("explain")) {
                    explain = ContentLoader.getTagValue(child);
                }
            }
        }

        TextRiddle riddle = new TextRiddle(question, answers, hint, image);
        riddle.wrongAnswers = wrongAnswers;
        riddle.setExplanation(explain);

        NamedNodeMap map = puzzleNode.getAttributes();

        Node mode = map.getNamedItem("mode");
        if (mode != null) {
            // The mode value is upper-cased to an enum name, so numeric becomes NUMERIC; an
            // unknown value throws IllegalArgumentException.
            PuzzleType type = PuzzleType.valueOf(mode.getNodeValue().toUpperCase());
            riddle.setType(type);
        }

        Node calc = map.getNamedItem("needsCalc");
        if (calc != null) {
            // Only yes, in any case, enables calculation; other values set false, and a missing
            // attribute leaves the default false.
            boolean needCalc = calc.getNodeValue().equalsIgnoreCase("yes");
            riddle.setCalc(needCalc);
        }
        return riddle;
    }

    private String buildPattern(String word) {
        return "\\b(" + word + ")\\b";
    }

    /**
     * Checks the given riddle, not this one. When that riddle names an image absent from the asset
     * folder at Settings.IMAGES_PATH, this returns a description such as "image - name"; otherwise
     * it returns null.
     */
    public String checkLinkedResources(TextRiddle riddle) throws IOException {
        if (riddle.image!=null) {
            String[] images =
                    Settings.instance().getAssetManager().list(Settings.IMAGES_PATH);
            List<String> list = Arrays.asList(images);

            if (!list.contains(riddle.getImage())) {
                return "image - " + riddle.getImage();
            }
        }
        return null;
    }

    public String getHintByWrongAnswer(String answer) {
        // Lookup is by exact string, without the trimming or letter folding used by checkAnswer;
        // returns null when there is no hint.
        return wrongAnswers.get(answer);
    }
}
