/*
 * Decides which key media are allowed by reading an optional PermittedKeyMedias.xml settings
 * resource once and consulting the parsed tree on each check. Initialize is synchronized and runs
 * first in both media checks, filling the static flags and root element that all later calls
 * share. A missing or unparsable file permits every medium but also disables free media selection.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EndUserKeyMediaAccessChecker {
    /**
     * Static state shared by every caller and written only inside the synchronized Initialize.
     */
    private static boolean isInitialized = false;
    private static boolean isSettingsFileExist = false;
    private static boolean isNoRestrictions = false;
    private static Element settingsRootElement = null;

    private static int GetChildCount(Element parentNode, String tagName) {
        return parentNode.getElementsByTagName(tagName).getLength();
    }

    /**
     * getElementsByTagName searches all descendants, not only direct children, and the first match
     * in document order wins.
     */
    private static Node GetNodeWithAttribute(Element parentNode, String tagName, String attrName, String attrValue) {
        NodeList nodeList = parentNode.getElementsByTagName(tagName);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            Node attrNode = node.getAttributes().getNamedItem(attrName);
            if (attrNode != null) {
                if (attrValue.equals(attrNode.getNodeValue()))
                    return node;
            }
        }
        return null;
    }

    private static Node GetNodeWithValue(Element parentNode, String tagName, String tagValue) {
        NodeList nodeList = parentNode.getElementsByTagName(tagName);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // Compares the text of the element's first child, so an element with no child, or a
            // null tagValue, throws NullPointerException, which IsKeyMediaPermitted catches and
            // answers false.
            if (tagValue.equals(node.getFirstChild().getNodeValue()))
                return node;
        }
        return null;
    }

    public synchronized static void Initialize() {
        if (!isInitialized) {
            // Set before parsing, so a missing, unreadable or malformed file is never reread and
            // the outcome stays fixed for the life of the class.
            isInitialized = true;
            InputStream inputStream = EndUserResourceExtractor.GetSettingsFile("PermittedKeyMedias.xml");
            if (inputStream != null) {
                isSettingsFileExist = true;
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // Keep the settings parser from resolving external entities where supported
                    try {
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    }
                    catch (Exception featureEx) {
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(inputStream);
                    settingsRootElement = document.getDocumentElement();
                    if (settingsRootElement != null)
                        isNoRestrictions = GetNodeWithAttribute(settingsRootElement, "type", "name", "всі") != null;
                }
                catch (Exception ex) {
                }
                finally {
                    try { inputStream.close(); } catch (Exception ex) {}
                }
            }
        }
    }

    public static boolean IsBinaryKeyPermitted() {
        // Passes a null device name, so this is true only with no usable settings, no
        // restrictions, or a matching type that lists no devices.
        return IsKeyMediaPermitted("двійкові дані", null);
    }

    public static boolean IsKeyMediaPermitted(String typeName, String devName) {
        Initialize();

        // Without usable settings every medium is allowed, while IsSelectKeyMediaPermitted answers
        // false in the same case.
        if (!isSettingsFileExist || settingsRootElement == null)
            return true;

        if (isNoRestrictions)
            return true;

        try {
            Node typeNode = GetNodeWithAttribute(settingsRootElement, "type", "name", typeName);
            if (typeNode == null)
                return false;

            // A listed type with no device elements allows any device name; otherwise devName must
            // equal one listed device's text exactly.
            if (GetChildCount((Element)typeNode, "device") == 0)
                return true;

            Node devNode = GetNodeWithValue((Element)typeNode, "device", devName);
            return devNode != null;
        }
        catch (Exception ex) {
        }

        return false;
    }

    public static boolean IsSelectKeyMediaPermitted() {
        Initialize();

        if (!isSettingsFileExist || settingsRootElement == null)
            return false;

        return isNoRestrictions;
    }
}
