/*
 * Reads game content from the app assets under PUZZLES_PATH/<locale> and turns the XML into
 * GameLevel, Achievement and Requirement objects. Levels come from one of two layouts. In the
 * first, each category is a folder with one "<number>.xml" file per level. In the second, a single
 * "<locale>.xml" index holds Category, LevelWrap and Level elements. Both layouts share the same
 * level-attribute parsing and extractAllRequirements, which maps rl, rc and ra tags to the three
 * requirement types. The public loaders catch exceptions, print them, and return whatever was
 * built before the failure, or an empty list or null.
 */
package com.syvonor.davinci2.Game;

import android.graphics.Bitmap;
import android.util.Log;

import com.syvonor.davinci2.Game.Requirements.AchievementRequirement;
import com.syvonor.davinci2.Game.Requirements.CountRequirement;
import com.syvonor.davinci2.Game.Requirements.LevelRequirement;
import com.syvonor.davinci2.Game.Requirements.Requirement;
import com.syvonor.davinci2.Settings;
import com.syvonor.davinci2.utils.BitmapLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ContentLoader {

    private static final String TAG = ContentLoader.class.getName();

    /**
     * Treats each subfolder of the locale folder as a category and drops "achievements", which
     * holds achievement files instead of levels. For "ru", russia is moved to the front and then
     * football, so the list starts football, russia; both are inserted even if the folder listing
     * did not contain them.
     */
    public static List<String> availableCategories() {
        try {
            // собираем все папки категорий текущего языка, кроме папки с достижениями
            ArrayList<String> categories = new ArrayList<String>(
                    Arrays.asList(Settings.instance().
                            getAssetManager().list(Settings.PUZZLES_PATH + File.separator
                                    + Settings.instance().getLocale())));
            categories.remove("achievements");

            if (Settings.instance().getLocale().equals("ru")) {
                categories.remove("russia");
                categories.add(0, "russia");
                categories.remove("football");
                categories.add(0, "football");
            }
            Log.v(TAG, "cat.name  From LOad=" + Settings.instance().getLocale());

            return categories;

        } catch (IOException e) {
            e.printStackTrace();
            // Returns an immutable empty list, so callers must not add to it.
            return Collections.emptyList();
        }
    }

    /**
     * Parses every file in the category folder and takes the level number from the file name
     * before the last dot, so "12.xml" gives 12. The try block wraps the whole loop, so one bad
     * file stops all later files from loading, but the levels already parsed are kept and sorted.
     */
    public static List<GameLevel> extractAllLevelsInCategory(String category) {
        Log.v(TAG, "cat.name  From category=" + category);
        InputStream is = null;
        List<GameLevel> levels = new ArrayList<GameLevel>();
        try {

            String[] fileNames = Settings.instance().getAssetManager().
                    list(Settings.PUZZLES_PATH + File.separator
                            + Settings.instance().getLocale() + File.separator + category);

            for (String fileName : fileNames) {
                is = getInputStream(category, fileName);
                Document document = parserXML(is);
                int number = Integer.valueOf(fileName.substring(0, fileName.lastIndexOf('.')));
                levels.add(parseLevel(document, number, category));
                // The stream is closed and set to null here so that finally closes only a stream
                // left open by an exception, never the same stream twice.
                is.close();
                is = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Collections.sort(levels, new Comparator<GameLevel>() {
            public int compare(GameLevel level1, GameLevel level2) {
                // Sorts by level number in ascending order, so the result does not depend on the
                // order of the asset listing.
                return level1.getNumber() - level2.getNumber();
            }
        });

        return levels;
    }


    /**
     * Reads the first Level element. A level is free only when the free attribute is exactly
     * "yes". The puzzleType attribute is required: if it is missing, a NullPointerException
     * follows. Its value is upper-cased to match a LevelType constant name, and an unknown value
     * throws IllegalArgumentException from valueOf. Both exceptions reach the caller's catch.
     */
    private static GameLevel parseLevel(Document document, int number, String category) {
        Node homeNode = document.getElementsByTagName("Level").item(0);
        Node cNode;
        NamedNodeMap attributes = homeNode.getAttributes();

        cNode = attributes.getNamedItem("free");
        boolean isFree = false;
        if (cNode != null) {
            isFree = cNode.getNodeValue().equals("yes");
        }
        GameLevel gameLevel = new GameLevel(category, number, isFree);
        cNode = attributes.getNamedItem("puzzleType");
        gameLevel.setPuzzleType(GameLevel.LevelType.valueOf(cNode.getNodeValue().toUpperCase()));
        cNode = attributes.getNamedItem("icon");
        if (cNode != null) {
            gameLevel.setIcon(cNode.getNodeValue());
        }
        // Scans only the direct children and keeps the first one named requirements. If there is
        // none, null is passed on, which yields an empty requirement list.
        NodeList rsNodes = homeNode.getChildNodes();
        int length = rsNodes.getLength();
        Node tmpNode;
        Node requirementsNode = null;
        for (int i = 0; i < length; i++) {
            tmpNode = rsNodes.item(i);
            if (tmpNode.getNodeName().equals("requirements")) {
                requirementsNode = tmpNode;
                break;
            }
        }
        gameLevel.setRequirements(extractAllRequirements(requirementsNode));

        return gameLevel;
    }

    /**
     * Collects every achievement element, at any depth, from every file in the locale's
     * achievements folder into one list, in file order. An exception stops the remaining files but
     * keeps the achievements already read.
     */
    public static List<Achievement> extractAllAchievements() {
        InputStream is = null;
        List<Achievement> result = new ArrayList<Achievement>();
        try {
            String[] fileNames = Settings.instance()
                    .getAssetManager().list(Settings.PUZZLES_PATH + File.separator + Settings.instance().getLocale() + File.separator + "achievements");
            for (String fileName : fileNames) {
                is = getInputStream("achievements", fileName);
                Document document = parserXML(is);
                NodeList rsNodes = document.getElementsByTagName("achievement");
                Node tmpNode;
                int length = rsNodes.getLength();

                for (int i = 0; i < length; i++) {
                    tmpNode = rsNodes.item(i);
                    result.add(parseAchievement(tmpNode));
                }
                is.close();
                is = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The id and icon attributes are required; if either is missing, a NullPointerException
     * follows. The child loop does not break, so when a tag repeats, the last requirements,
     * description or title child wins.
     */
    private static Achievement parseAchievement(Node node) {
        Node tmpNode;
        Node requirementsNode = null;
        Node descriptionNode = null;
        Node titleNode = null;

        NamedNodeMap attributes = node.getAttributes();
        String id = attributes.getNamedItem("id").getNodeValue();
        String icon = attributes.getNamedItem("icon").getNodeValue();

        NodeList rsNodes = node.getChildNodes();
        int length = rsNodes.getLength();
        for (int i = 0; i < length; i++) {
            tmpNode = rsNodes.item(i);
            if (tmpNode.getNodeName().equals("requirements")) {
                requirementsNode = tmpNode;
            } else if (tmpNode.getNodeName().equals("description")) {
                descriptionNode = tmpNode;
            } else if (tmpNode.getNodeName().equals("title")) {
                titleNode = tmpNode;
            }
        }
        Achievement achievement = new Achievement(id, icon, extractAllRequirements(requirementsNode));
        if (titleNode != null) {
            achievement.setTitle(getTagValue(titleNode));
        }
        if (descriptionNode != null) {
            achievement.setDescription(getTagValue(descriptionNode));
        }
        return achievement;
    }


    /**
     * A null node gives an immutable empty list. Text and other non-element children, such as
     * whitespace between tags, are skipped. Unknown tag names are ignored, and the order of the
     * remaining requirements follows the XML.
     */
    private static List<Requirement> extractAllRequirements(Node node) {
        if (node == null) {
            return Collections.emptyList();
        }
        List<Requirement> requirements = new ArrayList<Requirement>();
        Node tmpNode;
        NodeList rNodes = node.getChildNodes();
        int length = rNodes.getLength();
        for (int i = 0; i < length; i++) {
            tmpNode = rNodes.item(i);
            if (tmpNode.getNodeType() != Node.ELEMENT_NODE)
                continue;
            if (tmpNode.getNodeName().equals("rl")) {
                requirements.add(parseLevelRequirement(tmpNode));
            } else if (tmpNode.getNodeName().equals("rc")) {
                requirements.add(parseCountRequirement(tmpNode));
            } else if (tmpNode.getNodeName().equals("ra")) {
                requirements.add(parseAchievementRequirement(tmpNode));
            }
        }
        return requirements;
    }


    /**
     * Both category and number are required, and a non-numeric number throws
     * NumberFormatException.
     */
    private static LevelRequirement parseLevelRequirement(Node node) {

        NamedNodeMap attributes = node.getAttributes();

        String category = attributes.getNamedItem("category").getNodeValue();
        String number = attributes.getNamedItem("number").getNodeValue();

        return new LevelRequirement(category, Integer.valueOf(number));
    }

    /**
     * count is required. If the optional category is missing, it becomes "all".
     */
    private static CountRequirement parseCountRequirement(Node node) {
        NamedNodeMap attributes = node.getAttributes();
        int count = Integer.valueOf(attributes.getNamedItem("count").getNodeValue());
        Node catNode = attributes.getNamedItem("category");//атрибут category необязателен
        String cat = "all";
        if (catNode != null) {
            cat = catNode.getNodeValue();
        }
        return new CountRequirement(count, cat);
    }

    private static AchievementRequirement parseAchievementRequirement(Node node) {
        NamedNodeMap attributes = node.getAttributes();
        String require = attributes.getNamedItem("id").getNodeValue();
        return new AchievementRequirement(require);
    }


    /**
     * Builds the path PUZZLES_PATH/<locale>/<category>/<fileName>. The caller owns the returned
     * stream and must close it.
     */
    private static InputStream getInputStream(String category, String fileName) throws IOException {
        return Settings.instance().
                getAssetManager().open(Settings.PUZZLES_PATH + File.separator
                + Settings.instance().getLocale() + File.separator + category + File.separator + fileName);
    }


    /**
     * Creates a new factory with default settings on every call and parses the whole stream into a
     * DOM tree.
     */
    private static Document parserXML(InputStream is) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.parse(is);
    }

    /**
     * Returns the value of the first direct TEXT_NODE child, for example "Hello" for
     * <title>Hello</title>. An element with no such child gives "".
     */
    public static String getTagValue(Node e) {
        Node child;
        NodeList nlList = e.getChildNodes();
        for (int i = 0; i < nlList.getLength(); i++) {
            child = nlList.item(i);
            if (child.getNodeType() == Node.TEXT_NODE) {
                return child.getNodeValue();
            }
        }
        return "";
    }


    /**
     * Opens "<number>.xml" in the level's category folder. It returns null if opening or parsing
     * fails, so callers have to handle null.
     */
    public static Document extractPuzzleOfLevel(GameLevel level) {
        InputStream is = null;
        Document document = null;
        Log.v(TAG, "cat.name  extractPuzzleOfLevel=" + level.getCategory() + " nu,=" + level.getNumber());
        try {
            is = getInputStream(level.getCategory(), level.getNumber() + ".xml");
            document = parserXML(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return document;
    }

    /**
     * Loads "<imageName>" from IMAGES_PATH through BitmapLoader.
     */
    public static Bitmap imageNamed(String imageName) {
        return BitmapLoader.loadBitmap(Settings.instance().getContext(),
                Settings.IMAGES_PATH + File.separator + imageName);
    }

    /**
     * Reads the single index file PUZZLES_PATH/<locale>/<lowercased locale>.xml and builds one
     * Game.Category for each Category element, in document order. Category is an inner class of
     * Game, so Game.game() must already return an instance here, or creating the category throws a
     * NullPointerException. A failure midway returns only the categories built so far.
     */
    public static List<Game.Category> getListCategoriesInLocale() {
        List<Game.Category> listCategories = new ArrayList<>();
        InputStream is = null;
        try {

            is = Settings.instance().
                    getAssetManager().open(Settings.PUZZLES_PATH + File.separator
                    + Settings.instance().getLocale() + File.separator + Settings.instance().getLocale().toLowerCase() +
                    ".xml");

            Document document = parserXML(is);
            NodeList rsNodes = document.getElementsByTagName("Category");
            Node tmpNode;
            int length = rsNodes.getLength();
            String catName;
            for (int i = 0; i < length; i++) {
                tmpNode = rsNodes.item(i);
                catName = tmpNode.getAttributes().getNamedItem("name").getNodeValue();
                List<GameLevel> levels = extractAllLevelsInCategory_OneFileModification(tmpNode,
                        catName);
                Game.Category category = Game.game().new Category(catName, levels);
                listCategories.add(category);
            }
            is.close();
            is = null;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return listCategories;
    }

    /**
     * Finds LevelWrap elements at any depth under the category. Their number attribute includes an
     * extension, so "3.xml" is cut to "3" and parsed as 3. The first Level element inside each
     * wrap is then parsed, and the levels are sorted by number.
     */
    public static List<GameLevel> extractAllLevelsInCategory_OneFileModification(Node root, String categoryName) {
        List<GameLevel> levelsInCategory = new ArrayList<>();
        Element element = (Element) root;
        NodeList rsNodes = element.getElementsByTagName("LevelWrap");
        Node tmpNode = null;
        for (int i = 0; i < rsNodes.getLength(); i++) {
            tmpNode = rsNodes.item(i);
            String number = tmpNode.getAttributes().getNamedItem("number").getNodeValue();
            number = number.substring(0, number.lastIndexOf("."));
            tmpNode = ((Element) tmpNode).getElementsByTagName("Level").item(0);
            GameLevel gameLevel = parseLevel_OneFileModification(tmpNode, Integer.valueOf(number), categoryName);
            levelsInCategory.add(gameLevel);
        }
        Collections.sort(levelsInCategory, new Comparator<GameLevel>() {
            public int compare(GameLevel level1, GameLevel level2) {
                return level1.getNumber() - level2.getNumber();
            }
        });
        return levelsInCategory;
    }

    /**
     * Follows the same attribute and requirement rules as parseLevel, but takes the Level node
     * directly instead of looking it up in a document.
     */
    private static GameLevel parseLevel_OneFileModification(Node homeNode, int number, String category) {
        Node cNode;
        NamedNodeMap attributes = homeNode.getAttributes();

        cNode = attributes.getNamedItem("free");
        boolean isFree = false;
        if (cNode != null) {
            isFree = cNode.getNodeValue().equals("yes");
        }
        GameLevel gameLevel = new GameLevel(category, number, isFree);
        cNode = attributes.getNamedItem("puzzleType");
        gameLevel.setPuzzleType(GameLevel.LevelType.valueOf(cNode.getNodeValue().toUpperCase()));
        cNode = attributes.getNamedItem("icon");
        if (cNode != null) {
            gameLevel.setIcon(cNode.getNodeValue());
        }
        NodeList rsNodes = homeNode.getChildNodes();
        Node requirementsNode = null;
        Node tmpNode;
        int length = rsNodes.getLength();
        for (int i = 0; i < length; i++) {
            tmpNode = rsNodes.item(i);
            if (tmpNode.getNodeName().equals("requirements")) {
                requirementsNode = tmpNode;
                break;
            }
        }
        gameLevel.setRequirements(extractAllRequirements(requirementsNode));

        return gameLevel;
    }
}
