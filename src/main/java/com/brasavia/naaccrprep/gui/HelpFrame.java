package com.brasavia.naaccrprep.gui;

import com.brasavia.naaccrprep.shared.UtilityFunctions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;


/**
 * Help viewer, created once by the main frame. Each topic title maps to a bundled HTML page under
 * help/ on the class path; the file names avoid characters such as '*' that not every file system
 * allows.
 */
public final class HelpFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Topic title to page file name under help/.
     */
    private static final Map<String, String> TOPICS = Map.of("About NAACCR*Prep", "about-naaccr-prep.html");

    private final JEditorPane _page;

    /**
     * Builds the frame with an empty page; showURL fills it.
     */
    public HelpFrame() {
        setTitle("NAACCR*Prep Help");
        setName("help-frame");
        setIconImages(UtilityFunctions.getIconImages());
        // Closing disposes the frame (a hidden one would keep the program running after the main
        // frame closes); the main frame can still show it again.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        _page = new JEditorPane();
        _page.setContentType("text/html");
        _page.setEditable(false);
        _page.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));

        JScrollPane jsp = new JScrollPane(_page);
        jsp.setPreferredSize(new Dimension(640, 480));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jsp, BorderLayout.CENTER);
    }

    /**
     * Shows the page of the given topic title; a topic without a page is reported as an error.
     */
    public void showURL(String reference) {
        String file = TOPICS.get(reference);
        URL url = file == null ? null : Thread.currentThread().getContextClassLoader().getResource("help/" + file);
        try {
            _page.setPage(url);
        }
        catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }
}
