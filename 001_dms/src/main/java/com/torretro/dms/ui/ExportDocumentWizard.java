/*
 * Runs a Swing frame that walks the user through exporting the documents of one document class: a
 * welcome step, then choosing the class and per-index filters, then choosing an export folder and
 * options, then a review, a progress view and a result view. The integer currentPanel selects the
 * step, and addPanel swaps the matching panel into the frame's center slot at child index 1.
 * Button labels double as action commands, so relabelling a button changes what it does. Filter
 * widgets are built per class and read into the indexes table when the options step opens. That
 * table then feeds both the review table and the SQL from cookQuery. Export runs on a separate
 * thread that archives each matching document, optionally marks it deleted, and posts progress and
 * the final step back to the event thread.
 */
package com.torretro.dms.ui;

import com.torretro.dms.archiver.DocumentArchiver;
import com.torretro.dms.data.Document;
import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.Hit;
import com.torretro.dms.data.IndexDefinition;
import com.torretro.dms.data.IndexFilter;
import com.torretro.dms.dataaccess.DocumentClassDAO;
import com.torretro.dms.dataaccess.DocumentDAO;
import com.torretro.dms.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * An Wizard for exporting document to local disk
 * 
 */
public class ExportDocumentWizard extends JFrame implements ActionListener,
		ItemListener, TextListener, Runnable {
	private Container container;

	private JPanel welcomePanel, buttonPanel, documentClassPanel,
			selectOptionPanel, listReviewPanel, waitingPanel, indexPanel;

	public JScrollPane scrollPane;

	/**
	 * Maps each index column name, plus the key "CREATED", to the IndexFilter the user entered.
	 * selectOptionPanel fills it, createListReviewPanel and cookQuery read it, and clearIndexes
	 * empties it. A lookup for a missing key yields null, so both readers depend on
	 * selectOptionPanel having run for the current class.
	 */
	private Hashtable indexes = new Hashtable();

	private JTable tableIndex;

	private DefaultTableModel tableModel;

	private JButton buttonNext, buttonBack, buttonCancel, buttonBrowse;

	private JLabel labelIntroduction, labelIntroduction2, labelIntroductionHead,
			labelExportPath, labelCreateXML, labelDeleteDocument, labelWait,
			labelDocumentClass, labelLeftPanel, labelIndexes;

	private JLabel ExportPathResult, labelReviewHead,
			labelSelectedDocumentClass, labelCreateXMLResult,
			labelDeleteDocumentResult, labelCreatedDate;

	JLabel labelAppliedFilters;

	private JRadioButton radioButtonCreateXMLYes,
			radioButtonCreateXMLNo,
			radioButtonDeleteDocumentYes,
			radioButtonDeleteDocumentNo;

	private JComboBox comboBoxDocumentClass;

	private JProgressBar progressBar;

	private JTextField textFieldPath;

	/**
	 * Parallel arrays with one slot per index definition of the chosen class, in iteration order.
	 * Slot i holds the value field, the second (range) value field and the operator combo of the
	 * same index.
	 */
	private JTextField[] txtIndexes, txtIndexesRange;

	private JComboBox[] cmbOperators;

	private JComboBox cmbCreatedDateOperators;

	private JTextField txtCreatedFrom, txtCreatedTo;

	private JPanel createdDateIndexPanel;

	private ButtonGroup buttonGroupXML, buttonGroupDeleteDocument;

	/**
	 * While the class combo is being filled this is left pointing at the last class listed. Next
	 * stays disabled until itemStateChanged stores the class the user actually picked, and from
	 * then on every later step reads it.
	 */
	private DocumentClass documentClass;

	/**
	 * Step number used by addPanel: 0 welcome, 1 class and filters, 2 export options, 3 review, 4
	 * progress, 5 result.
	 */
	private int currentPanel = 0;

	int documentCount = 0;

	short documentClassId;

	private Image settingLeftImage = null;

	private Font fontTahoma = new Font("Tahoma", Font.PLAIN, 11), fontTahomaBold = new Font(
			"Tahoma", Font.BOLD, 11), fontTahomaBig = new Font("Tahoma",
			Font.BOLD, 16), fontTahomaTitle = new Font("Tahoma", Font.BOLD, 24);

	private Toolkit toolkit;

	private JImagePanel leftPanel;

	private boolean resultCreateXML, resultDeleteDocument;

	/**
	 * Starts as the path typed on the options step. On a successful export it is replaced by the
	 * archiver's own location, which the "VIEW" link then opens.
	 */
	private String stringExportPathResult;

	/**
	 * Stays null unless exportDocument fails; finishPanel uses it to choose between the success
	 * and failure texts.
	 */
	private String exportError;

	/**
	 * Placeholder shown at combo index 0, which is why any selected index above 0 means a real
	 * class was chosen.
	 */
	private String actionSelectClass = "Select Document Class ---";

	/**
	 * Incremented once per document before that document is archived, so a document whose
	 * archiving fails is still counted.
	 */
	private int count = 0;

	private String KRYSTAL_HOME = "";

	public ExportDocumentWizard() {
		// Base folder for the icon and side image; it falls back to the working directory when the
		// krystal.home property is not set.
		KRYSTAL_HOME = System.getProperty("krystal.home");
		if (KRYSTAL_HOME == null) {
			KRYSTAL_HOME = System.getProperty("user.dir");
		}
		JFrame.setDefaultLookAndFeelDecorated(true);
		toolkit = Toolkit.getDefaultToolkit();
		setIconImage(toolkit.getImage(KRYSTAL_HOME + "/webapps/DMC"
				+ "/images/exportDocuments.gif"));
		initializeComponents();
		setVisible(true);
		setResizable(false);
	}

	public void initializeComponents() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("Error setting native LAF: " + e);
		}
		// The add order below puts the left image, the welcome panel and the buttons at child
		// indexes 0, 1 and 2. addPanel relies on the step panel being the child at index 1.
		container = getContentPane();
		setBounds(200, 175, 600, 420);
		setTitle("Document Export Wizard");
		container.setLayout(new BorderLayout());
		createLeftPanel();
		createButtonPanel();
		createWelcomePanel();
		container.add(leftPanel, BorderLayout.WEST);
		container.add(welcomePanel, BorderLayout.CENTER);
		container.add(buttonPanel, BorderLayout.SOUTH);
		// Closing the window ends the whole process. Only the export thread's run window switches
		// this off temporarily.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public JPanel createWelcomePanel() {
		if (welcomePanel == null) {
			welcomePanel = new JPanel();
			welcomePanel.setBorder(BorderFactory.createEtchedBorder());
			welcomePanel.setLayout(null);
			welcomePanel.setBackground(Color.WHITE);
			labelIntroductionHead = new JLabel("Document Export Wizard");
			labelIntroductionHead.setFont(fontTahomaTitle);
			labelIntroductionHead.setBounds(20, 20, 400, 40);
			labelIntroduction = new JLabel(
					"This wizard will assist you to export document from Enterprise DMS.");
			labelIntroduction.setFont(fontTahomaBold);
			labelIntroduction.setBounds(20, 70, 400, 20);
			labelIntroduction2 = new JLabel("Click 'Next' button to continue");
			labelIntroduction2.setFont(fontTahoma);
			labelIntroduction2.setBounds(20, 120, 400, 20);
			welcomePanel.add(labelIntroductionHead);
			welcomePanel.add(labelIntroduction);
			welcomePanel.add(labelIntroduction2);
		}
		return welcomePanel;
	}

	public JImagePanel createLeftPanel() {
		// Blocks until the side image has finished loading, or has failed, before it is handed to
		// the image panel. An interrupt only prints a message and construction carries on.
		MediaTracker trackerLeft = new MediaTracker(this);
		settingLeftImage = toolkit.getImage(KRYSTAL_HOME + "/webapps/DMC"
				+ "/images/ExportWizardLHS.jpg");
		trackerLeft.addImage(settingLeftImage, 0);
		try {
			trackerLeft.waitForID(0);
		} catch (InterruptedException ie) {
			System.out.println("waitForID: " + ie.getMessage());
		}
		labelLeftPanel = new JLabel(
				"                                               ");
		leftPanel = new JImagePanel(settingLeftImage);
		leftPanel.add(labelLeftPanel);
		return leftPanel;
	}

	/**
	 * Button texts carry padding, so actionPerformed trims the action command before comparing it.
	 * Back stays hidden until the first step after the welcome panel.
	 */
	public JPanel createButtonPanel() {
		buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonNext = new JButton();
		buttonNext.setText("  Next ");
		buttonNext.setFont(fontTahoma);
		buttonNext.setMnemonic('n');
		buttonNext.addActionListener(this);
		buttonBack = new JButton("  Back  ");
		buttonBack.setFont(fontTahoma);
		buttonBack.setMnemonic('b');
		buttonBack.addActionListener(this);
		buttonBack.setVisible(false);
		buttonCancel = new JButton("Cancel");
		buttonCancel.setFont(fontTahoma);
		buttonCancel.setMnemonic('c');
		buttonCancel.addActionListener(this);
		buttonPanel.add(buttonBack);
		buttonPanel.add(buttonNext);
		buttonPanel.add(buttonCancel);
		return buttonPanel;
	}

	/**
	 * Built only once; later visits reuse the panel, which keeps the chosen class and the filter
	 * values typed earlier. The Next and label state is re-derived at the bottom on every call.
	 */
	public JPanel createSelectDocumentClassPanel() {
		if (documentClassPanel == null) {
			buttonNext.setEnabled(false);
			documentClassPanel = new JPanel(null);
			documentClassPanel.setBorder(BorderFactory.createEtchedBorder());
			JLabel labelClassHead = new JLabel("Document Class");
			labelClassHead.setFont(fontTahomaBig);
			labelClassHead.setBounds(20, 20, 300, 20);
			documentClassPanel.add(labelClassHead);
			labelDocumentClass = new JLabel(
					"Select a Document Class you wish to export");
			labelDocumentClass.setFont(fontTahomaBold);
			labelDocumentClass.setBounds(20, 50, 400, 20);
			documentClassPanel.add(labelDocumentClass);
			indexPanel = new JPanel(new SpringLayout());
			indexPanel.setBackground(Color.WHITE);
			scrollPane = new JScrollPane(indexPanel,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setBackground(Color.WHITE);
			scrollPane.setVisible(true);
			// An empty filter string asks the DAO for every class. The combo always gets the
			// placeholder item at index 0, followed by the classes.
			Collection documentClassCollection = DocumentClassDAO
					.getInstance().readDocumentClasses("");
			Iterator documentClassIterator = documentClassCollection.iterator();
			Vector documentClassVector = new Vector();
			documentClassVector.add(actionSelectClass);
			if (documentClassIterator.hasNext()) {
				while (documentClassIterator.hasNext()) {
					documentClass = (DocumentClass) documentClassIterator
							.next();
					documentClassVector.add(documentClass);
				}
				comboBoxDocumentClass = new JComboBox(documentClassVector);
				comboBoxDocumentClass
						.setToolTipText("Please select document class to export");
			} else {
				// With no classes the combo holds only this message at index 0, so the check below
				// always leaves Next disabled.
				String[] noItems = { "There are no document classes available" };
				comboBoxDocumentClass = new JComboBox(noItems);
				comboBoxDocumentClass
						.setToolTipText("There are no document classes to export");
			}
			// The listener is attached after the combo is filled, so the combo's initial selection
			// does not trigger itemStateChanged.
			comboBoxDocumentClass.addItemListener(this);
			comboBoxDocumentClass.setFont(fontTahoma);
			comboBoxDocumentClass.setBounds(20, 70, 350, 20);
			documentClassPanel.add(comboBoxDocumentClass);
			labelIndexes = new JLabel("Apply Document Filters On Available Indexes");
			labelIndexes.setFont(fontTahomaBold);
			labelIndexes.setBounds(20, 110, 300, 20);
			labelIndexes.setVisible(false);
			documentClassPanel.add(labelIndexes);
			documentClassPanel.setBackground(Color.WHITE);
		}
		if (comboBoxDocumentClass.getSelectedIndex() > 0) {
			buttonNext.setEnabled(true);
			labelIndexes.setVisible(true);
		}
		else {
			buttonNext.setEnabled(false);
			labelIndexes.setVisible(false);
		}
		return documentClassPanel;
	}

	/**
	 * Built once and reused for every class the user selects, so created-date values survive
	 * switching classes while the per-index fields are rebuilt.
	 */
	private JPanel createCreatedDateIndexPanel() {
		if (createdDateIndexPanel == null) {
			createdDateIndexPanel = new JPanel(new GridLayout(1, 3, 3, 3));
			createdDateIndexPanel.setBackground(Color.WHITE);
			cmbCreatedDateOperators = new JComboBox(Operator
					.getOperators());
			createdDateIndexPanel.add(cmbCreatedDateOperators);
			cmbCreatedDateOperators.addItemListener(this);
			txtCreatedFrom = new JTextField(10);
			createdDateIndexPanel.add(txtCreatedFrom);
			txtCreatedTo = new JTextField(10);
			txtCreatedTo.setVisible(false);
			createdDateIndexPanel.add(txtCreatedTo);
		}
		return createdDateIndexPanel;
	}

	/**
	 * Fills slot indexCounter of the three parallel arrays. The value field's name is set to the
	 * index column name, and selectOptionPanel later uses that name as the key in indexes. The
	 * range field starts hidden until the range operator is chosen.
	 */
	private JPanel createIndexFieldPanel(String indexName, int indexCounter) {
		JPanel indexPanel = new JPanel(new GridLayout(1, 3, 3, 3));
		indexPanel.setBackground(Color.WHITE);
		cmbOperators[indexCounter] = new JComboBox(Operator
				.getOperators());
		cmbOperators[indexCounter].setName("cmb" + indexName);
		cmbOperators[indexCounter].addItemListener(this);
		txtIndexes[indexCounter] = new JTextField(10);
		txtIndexes[indexCounter].setName(indexName);
		txtIndexesRange[indexCounter] = new JTextField(10);
		txtIndexesRange[indexCounter].setName(indexName + "Range");
		txtIndexesRange[indexCounter].setVisible(false);
		indexPanel.add(cmbOperators[indexCounter]);
		indexPanel.add(txtIndexes[indexCounter]);
		indexPanel.add(txtIndexesRange[indexCounter]);
		return indexPanel;
	}

	/**
	 * Built once and reused, so the path and the radio choices persist across Back and Next. XML
	 * creation defaults to Yes and deletion defaults to No.
	 */
	public JPanel createSelectOptionPanel() {
		if (selectOptionPanel == null) {
			selectOptionPanel = new JPanel();
			selectOptionPanel.setLayout(null);
			selectOptionPanel
					.setBorder(BorderFactory.createEtchedBorder());
			selectOptionPanel.setBackground(Color.WHITE);
			JLabel labelOptionsHead = new JLabel("Export Options");
			labelOptionsHead.setFont(fontTahomaBig);
			labelOptionsHead.setBounds(20, 20, 200, 20);
			selectOptionPanel.add(labelOptionsHead);
			labelExportPath = new JLabel("Export Path");
			labelExportPath.setFont(fontTahomaBold);
			labelExportPath.setBounds(20, 50, 100, 20);
			textFieldPath = new JTextField();
			textFieldPath.setBounds(20, 70, 300, 20);
			textFieldPath.setFont(fontTahoma);
			buttonBrowse = new JButton("Browse");
			buttonBrowse.setFont(fontTahoma);
			buttonBrowse.setBounds(330, 70, 80, 20);
			buttonBrowse.setMnemonic('B');
			buttonBrowse.addActionListener(this);
			labelCreateXML = new JLabel("Create XML");
			labelCreateXML.setFont(fontTahomaBold);
			labelCreateXML.setBounds(20, 120, 200, 20);
			radioButtonCreateXMLYes = new JRadioButton("Yes");
			radioButtonCreateXMLYes.setBounds(320, 120, 50, 20);
			radioButtonCreateXMLYes.setBackground(Color.WHITE);
			radioButtonCreateXMLYes.setSelected(true);
			radioButtonCreateXMLYes.setFont(fontTahoma);
			radioButtonCreateXMLNo = new JRadioButton("No");
			radioButtonCreateXMLNo.setFont(fontTahoma);
			radioButtonCreateXMLNo.setBounds(380, 120, 50, 20);
			radioButtonCreateXMLNo.setBackground(Color.WHITE);
			labelDeleteDocument = new JLabel("Delete documents on export");
			labelDeleteDocument.setFont(fontTahomaBold);
			labelDeleteDocument.setBounds(20, 160, 200, 20);
			radioButtonDeleteDocumentYes = new JRadioButton("Yes");
			radioButtonDeleteDocumentYes.setFont(fontTahoma);
			radioButtonDeleteDocumentYes.setBounds(320, 160, 50, 20);
			radioButtonDeleteDocumentYes.setBackground(Color.WHITE);
			radioButtonDeleteDocumentNo = new JRadioButton("No");
			radioButtonDeleteDocumentNo.setFont(fontTahoma);
			radioButtonDeleteDocumentNo.setBounds(380, 160, 50, 20);
			radioButtonDeleteDocumentNo.setBackground(Color.WHITE);
			radioButtonDeleteDocumentNo.setSelected(true);
			buttonGroupXML = new ButtonGroup();
			buttonGroupXML.add(radioButtonCreateXMLYes);
			buttonGroupXML.add(radioButtonCreateXMLNo);
			buttonGroupDeleteDocument = new ButtonGroup();
			buttonGroupDeleteDocument.add(radioButtonDeleteDocumentYes);
			buttonGroupDeleteDocument.add(radioButtonDeleteDocumentNo);
			selectOptionPanel.add(labelExportPath);
			selectOptionPanel.add(textFieldPath);
			selectOptionPanel.add(buttonBrowse);
			selectOptionPanel.add(labelCreateXML);
			selectOptionPanel.add(radioButtonCreateXMLYes);
			selectOptionPanel.add(radioButtonCreateXMLNo);
			selectOptionPanel.add(labelDeleteDocument);
			selectOptionPanel.add(radioButtonDeleteDocumentYes);
			selectOptionPanel.add(radioButtonDeleteDocumentNo);
		}
		return selectOptionPanel;
	}

	/**
	 * Rebuilt on every visit. It also snapshots the path, the XML flag and the delete flag into
	 * fields, and exportDocument reads those fields instead of the live widgets, so the values
	 * confirmed on this step are the ones used.
	 */
	public JPanel createListReviewPanel() {
		listReviewPanel = new JPanel();
		listReviewPanel.setBackground(Color.WHITE);
		listReviewPanel.setBorder(BorderFactory.createEtchedBorder());
		listReviewPanel.setLayout(null);
		labelReviewHead = new JLabel("Review your Settings");
		labelReviewHead.setBounds(20, 20, 200, 20);
		labelReviewHead.setFont(fontTahomaBig);
		labelSelectedDocumentClass = new JLabel("Selected Document Class");
		labelSelectedDocumentClass.setFont(fontTahomaBold);
		labelSelectedDocumentClass.setBounds(20, 50, 150, 20);
		JLabel labelSelectedDocumentClassResult = new JLabel(documentClass
				.toString());
		labelSelectedDocumentClassResult.setBounds(180, 50, 200, 20);
		labelExportPath = new JLabel("Export Path");
		labelExportPath.setBounds(20, 80, 100, 20);
		labelExportPath.setFont(fontTahomaBold);
		ExportPathResult = new JLabel(textFieldPath.getText());
		stringExportPathResult = textFieldPath.getText();
		ExportPathResult.setFont(fontTahoma);
		ExportPathResult.setToolTipText(textFieldPath.getText());
		ExportPathResult.setBounds(180, 80, 200, 20);
		labelCreateXML = new JLabel("Create XML");
		labelCreateXML.setBounds(20, 110, 100, 20);
		labelCreateXML.setFont(fontTahomaBold);
		resultCreateXML = radioButtonCreateXMLYes.isSelected();
		labelCreateXMLResult = radioButtonCreateXMLYes.isSelected() ? new JLabel(
				radioButtonCreateXMLYes.getText())
				: new JLabel(radioButtonCreateXMLNo.getText());
		// Yes answers are painted red, so a choice such as deleting documents stands out on the
		// review.
		labelCreateXMLResult
				.setForeground(radioButtonCreateXMLYes.isSelected() ? Color.RED
						: Color.BLACK);
		labelCreateXMLResult.setBounds(180, 110, 50, 20);
		labelCreateXMLResult.setFont(fontTahomaBold);
		labelDeleteDocument = new JLabel("Delete documents");
		labelDeleteDocument.setBounds(20, 140, 200, 20);
		labelDeleteDocument.setFont(fontTahomaBold);
		resultDeleteDocument = radioButtonDeleteDocumentYes.isSelected();
		labelDeleteDocumentResult = radioButtonDeleteDocumentYes.isSelected() ? new JLabel(
				radioButtonDeleteDocumentYes.getText())
				: new JLabel(radioButtonDeleteDocumentNo.getText());
		labelDeleteDocumentResult
				.setForeground(radioButtonDeleteDocumentYes.isSelected() ? Color.RED
						: Color.BLACK);
		labelDeleteDocumentResult.setBounds(180, 140, 50, 20);
		labelDeleteDocumentResult.setFont(fontTahomaBold);
		labelAppliedFilters = new JLabel("Applied Document Filters");
		labelAppliedFilters.setBounds(20, 170, 200, 20);
		labelAppliedFilters.setFont(fontTahomaBold);
		try {
			// One table row per index definition, then one for the created date. Each filter is
			// looked up under the same column name that selectOptionPanel used as its key.
			Collection indexDefinitions = documentClass.getIndexDefinitions();
			documentClassId = documentClass.getClassId();
			Iterator indexDefinitionsIterator = indexDefinitions.iterator();
			tableModel = new DefaultTableModel();
			tableIndex = new JTable(tableModel);
			JScrollPane scrollPane = new JScrollPane(tableIndex);
			scrollPane.setBackground(Color.WHITE);
			scrollPane.setVisible(false);
			tableModel.addColumn("Document Index");
			tableModel.addColumn("Operator");
			tableModel.addColumn("Filter Value");
			TableColumn column = null;
			for (int i = 0; i < tableModel.getColumnCount(); i++) {
				column = tableIndex.getColumnModel().getColumn(i);
				column.setPreferredWidth(40);
			}
			String operator = "";
			String filterValue = "";
			while (indexDefinitionsIterator.hasNext()) {
				IndexDefinition indexDefinition = (IndexDefinition) indexDefinitionsIterator
						.next();
				String indexDescription = indexDefinition.getIndexDisplayName();
				IndexFilter filter = (IndexFilter) indexes.get(indexDefinition
						.getIndexColumnName());
				filterValue = filter.getValue1();
				operator = "";
				// The operator column stays blank when no first value was entered, since cookQuery
				// also ignores that filter.
				if (filterValue.trim().length() > 0)
					operator = Operator.getDescription(filter.getOperator());
				// A second value is shown joined with " AND ". For example, a range with values
				// "10" and "20" displays as "10 AND 20".
				if (filter.getValue2().trim().length() > 0) {
					filterValue += ((" AND ") + filter.getValue2());
				}
				tableModel.addRow(new Object[] { indexDescription, operator,
						filterValue });
			}
			IndexFilter filter = (IndexFilter) indexes.get("CREATED");
			operator = Operator.getDescription(filter.getOperator());
			filterValue = filter.getValue1();
			operator = "";
			if (filterValue.trim().length() > 0)
				operator = Operator.getDescription(filter.getOperator());
			if (filter.getValue2().trim().length() > 0) {
				filterValue += ((" AND ") + filter.getValue2());
			}
			tableModel.addRow(new Object[] { "Created Date", operator,
					filterValue });
			scrollPane.setBounds(20, 200, 400, 140);
			scrollPane.setVisible(true);
			tableIndex.setEnabled(false);
			listReviewPanel.add(scrollPane);
		} catch (Exception e) {
			e.printStackTrace();
		}
		listReviewPanel.add(labelReviewHead);
		listReviewPanel.add(labelSelectedDocumentClass);
		listReviewPanel.add(labelSelectedDocumentClassResult);
		listReviewPanel.add(labelExportPath);
		listReviewPanel.add(ExportPathResult);
		listReviewPanel.add(labelCreateXML);
		listReviewPanel.add(labelCreateXMLResult);
		listReviewPanel.add(labelDeleteDocument);
		listReviewPanel.add(labelDeleteDocumentResult);
		listReviewPanel.add(labelAppliedFilters);
		return listReviewPanel;
	}

	/**
	 * Rebuilt for each export. The progress bar's maximum is set later by exportDocument once the
	 * number of documents is known.
	 */
	public JPanel createWaitingPanel() {
		waitingPanel = new JPanel();
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		waitingPanel.setBorder(BorderFactory.createEtchedBorder());
		waitingPanel.setBackground(Color.WHITE);
		waitingPanel.setLayout(null);
		JLabel labelProgressHead = new JLabel("Exporting Documents");
		labelProgressHead.setBounds(20, 25, 200, 20);
		labelProgressHead.setFont(fontTahomaBig);
		waitingPanel.add(labelProgressHead);
		waitingPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		waitingPanel.setBackground(Color.WHITE);
		labelWait = new JLabel("Please wait...");
		labelWait.setFont(fontTahoma);
		labelWait.setBounds(20, 110, 300, 20);
		progressBar.setBounds(20, 140, 300, 20);
		progressBar.setForeground(Color.GREEN);
		progressBar.setMinimum(0);
		waitingPanel.add(labelWait);
		waitingPanel.add(progressBar);
		return waitingPanel;
	}

	/**
	 * Replaces the filter rows for a newly selected class. It clears the old rows, sizes the three
	 * arrays to the class's index count and adds a label plus a field panel per index. It then
	 * appends the shared created-date row.
	 */
	public void displayDocumentClassIndex(DocumentClass documentClass) {
		clearIndexes();
		try {
			Collection indexDefinitions = documentClass.getIndexDefinitions();
			documentClassId = documentClass.getClassId();
			Iterator indexDefinitionsIterator = indexDefinitions.iterator();
			int indexCount = indexDefinitions.size();
			txtIndexes = new JTextField[indexCount];
			txtIndexesRange = new JTextField[indexCount];
			cmbOperators = new JComboBox[indexCount];
			int i = 0;
			while (indexDefinitionsIterator.hasNext()) {
				IndexDefinition indexDefinition = (IndexDefinition) indexDefinitionsIterator
						.next();
				JLabel lblIndexDescription = new JLabel(indexDefinition
						.getIndexDisplayName(), JLabel.TRAILING);
				indexPanel.add(lblIndexDescription);
				JPanel indexFieldPanel = createIndexFieldPanel(
						indexDefinition.getIndexColumnName(), i);
				lblIndexDescription.setLabelFor(indexFieldPanel);
				indexPanel.add(indexFieldPanel);
				i++;
			}
			createCreatedDateIndexPanel();
			labelCreatedDate = new JLabel("Created Date");
			labelCreatedDate.setForeground(Color.BLUE);
			labelCreatedDate.setLabelFor(createdDateIndexPanel);
			indexPanel.add(labelCreatedDate);
			indexPanel.add(createdDateIndexPanel);
			// One grid row per index plus one for the created date, in two columns: label and
			// field panel.
			SpringUtilities.makeCompactGrid(indexPanel, indexCount + 1, 2, 6,
					6, 6, 6);
			// Adding the scroll pane again on each call is harmless, because Swing moves an
			// existing child rather than duplicating it.
			documentClassPanel.add(scrollPane);
			scrollPane.setBounds(20, 140, 410, 200);
			scrollPane.setBackground(Color.WHITE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes all filter rows and empties indexes, so no filter from a previously selected class
	 * can leak into the query.
	 */
	public void clearIndexes() {
		scrollPane.setVisible(false);
		indexPanel.removeAll();
		indexes.clear();
		scrollPane.setVisible(true);
	}

	/**
	 * Marks the document as deleted through a status update rather than removing it. Any failure
	 * is printed and swallowed.
	 */
	public void deleteDocuments(int documentId) {
		try {
			Document document = DocumentDAO.getInstance().readDocumentById(
					documentId);
			document.setStatus(Hit.STATUS_DELETED);
			DocumentDAO.getInstance().updateDocument(document);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void textValueChanged(TextEvent e) {
		if (e.getSource().equals("textFieldPath")) {
			if (!textFieldPath.equals(" ")) {
				buttonNext.setEnabled(true);
			}
		}
	}

	/**
	 * Dispatches on the action command, which for the wizard buttons is their current label.
	 * "Next" and "Back" move currentPanel, with Next capped at 3 because from the review step on
	 * the Next button reads "Export". "Export" advances to the progress step and starts the worker
	 * thread.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().trim().equals("Next")) {
			if (currentPanel < 3) {
				currentPanel++;
			}
			addPanel();
		}
		if (ae.getActionCommand().trim().equals("Back")) {
			if (currentPanel > 0) {
				currentPanel--;
			}
			addPanel();
		}
		if (ae.getActionCommand().trim().equals("Cancel")) {
			String message = "Do you really want exit the Document Export Wizard?";
			int answer = JOptionPane.showConfirmDialog(this, message,
					"Confirmation", JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
			// A YES_OPTION answer is 0, so only a Yes ends the process.
			if (answer == 0) {
				System.exit(0);
			}
		}
		if (ae.getActionCommand().trim().equals("Export")) {
			currentPanel++;
			addPanel();
			// Blocks closing the window while the worker thread is exporting; run restores
			// EXIT_ON_CLOSE afterwards.
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			Thread t = new Thread(this);
			t.start();
		}
		if (ae.getActionCommand().equals("Browse")) {
			JFileChooser fileChooserBrowse = new JFileChooser();
			fileChooserBrowse
					.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// If the chooser is cancelled, getSelectedFile returns null and the current path is
			// left unchanged.
			fileChooserBrowse.showOpenDialog(ExportDocumentWizard.this);
			File selFile = fileChooserBrowse.getSelectedFile();
			if (selFile != null) {
				textFieldPath.setText(selFile.toString());
			}
		}
		// The Cancel button is relabelled "Finish" on the result step, which routes its clicks
		// here.
		if (ae.getActionCommand().trim().equals("Finish")) {
			System.exit(0);
		}
		if (ae.getActionCommand().equals("Close")) {
			System.exit(0);
		}
		// Comes from the link on the result step. It opens the Windows Explorer on the export
		// location.
		if (ae.getActionCommand().equals("VIEW")) {
			try {
				Runtime.getRuntime().exec(
						"Explorer.exe /e," + stringExportPathResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Swing fires a DESELECTED and a SELECTED event for each change; the first check handles only
	 * the SELECTED one.
	 */
	public void itemStateChanged(ItemEvent evt) {
		if (evt.getStateChange() != ItemEvent.SELECTED) {
			return;
		}
		if (evt.getSource() == comboBoxDocumentClass) {
			if (comboBoxDocumentClass.getSelectedIndex() > 0) {
				buttonNext.setEnabled(true);
				scrollPane.setVisible(true);
				labelIndexes.setVisible(true);
				// The cast is valid because index 0, the only non-class item, was excluded by the
				// check above.
				documentClass = (DocumentClass) comboBoxDocumentClass
						.getItemAt(comboBoxDocumentClass.getSelectedIndex());
				displayDocumentClassIndex(documentClass);
			} else {
				buttonNext.setEnabled(false);
				labelIndexes.setVisible(false);
				scrollPane.setVisible(false);
			}
			return;
		}
		// operator value 7 is a range and needs the second field
		if (evt.getSource() == cmbCreatedDateOperators) {
			Operator op = (Operator) cmbCreatedDateOperators
					.getSelectedItem();
			if (op.getValue() == 7) {
				txtCreatedTo.setVisible(true);
			} else {
				txtCreatedTo.setText("");
				txtCreatedTo.setVisible(false);
			}
			return;
		}
		// Finds which per-index operator combo fired and shows or clears its matching range field.
		for (int i = 0; i < cmbOperators.length; i++) {
			if (evt.getSource() == cmbOperators[i]) {
				Operator op = (Operator) cmbOperators[i].getSelectedItem();
				if (op.getValue() == 7) {
					txtIndexesRange[i].setVisible(true);
				} else {
					txtIndexesRange[i].setText("");
					txtIndexesRange[i].setVisible(false);
				}
				return;
			}
		}
	}

	/**
	 * Runs on the worker thread started by Export: it exports, then moves from 4 to the finish
	 * panel 5 on the event thread. exportDocument catches its own exceptions, so the finish panel
	 * appears even after a failure, showing the error.
	 */
	public void run() {
		exportDocument();
		SwingUtilities.invokeLater(() -> {
			currentPanel++;
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			addPanel();
		});
	}

	/**
	 * Each step method inserts its panel at child index 1, sets the buttons for that step, then
	 * repaints and revalidates so the swapped layout is shown.
	 */
	public void welcomePanel() {
		container.add(createWelcomePanel(), 1);
		buttonNext.setEnabled(true);
		buttonBack.setVisible(false);
		buttonNext.setText("Next");
		repaint();
		container.validate();
	}

	public void documentClassPanel() {
		container.add(createSelectDocumentClassPanel(), 1);
		buttonBack.setVisible(true);
		buttonNext.setText("Next");
		repaint();
		container.validate();
	}

	/**
	 * Opening this step is the point where the filter fields are read. The table is cleared and
	 * refilled from the current widgets on every visit, including when returning from the review.
	 */
	public void selectOptionPanel() {
		container.add(createSelectOptionPanel(), 1);
		buttonBack.setVisible(true);
		// Each filter stores the operator's byte value, both typed values and the field name,
		// which is the index column name.
		indexes.clear();
		// Add text field indexes into hash table ---
		for (int p = 0; p < txtIndexes.length; p++) {
			IndexFilter filter = new IndexFilter();
			filter.setIndexName(txtIndexes[p].getName());
			byte operator = ((Operator) cmbOperators[p]
					.getSelectedItem()).getValue();
			filter.setOperator(operator);
			filter.setValue1(txtIndexes[p].getText());
			filter.setValue2(txtIndexesRange[p].getText());
			indexes.put(txtIndexes[p].getName(), filter);
		}

		// Add created date index ---
		IndexFilter filter = new IndexFilter();
		filter.setIndexName("CREATED");
		byte operator = ((Operator) cmbCreatedDateOperators
				.getSelectedItem()).getValue();
		filter.setOperator(operator);
		filter.setValue1(txtCreatedFrom.getText());
		filter.setValue2(txtCreatedTo.getText());
		// The created date is stored under the fixed key that both the review and cookQuery look
		// up.
		indexes.put("CREATED", filter);
		buttonNext.setText("Next");
		repaint();
		container.validate();
	}

	public void listReviewPanel() {
		container.add(createListReviewPanel(), 1);
		buttonBack.setVisible(true);
		// Relabelling changes the action command, so the next click on this button goes to the
		// "Export" branch instead of "Next".
		buttonNext.setText("Export");
		repaint();
		container.validate();
	}

	/**
	 * All three buttons are disabled so the user cannot move between steps while the export runs.
	 */
	public void waitingPanel() {
		container.add(createWaitingPanel(), 1);
		buttonNext.setEnabled(false);
		buttonBack.setEnabled(false);
		buttonCancel.setEnabled(false);
		repaint();
		container.validate();
	}

	/**
	 * The Cancel button is re-enabled and relabelled as Finish, and Back and Next are hidden,
	 * since this is the last step.
	 */
	public void finalPanel() {
		container.add(finishPanel(), 1);
		buttonCancel.setText("Finish");
		buttonCancel.setMnemonic('f');
		buttonBack.setVisible(false);
		buttonNext.setVisible(false);
		buttonCancel.setEnabled(true);
		buttonCancel.setVisible(true);
		repaint();
		container.validate();
	}

	public JPanel finishPanel() {
		JPanel finalPanel = new JPanel();
		finalPanel.setLayout(null);
		finalPanel.setBackground(Color.WHITE);
		finalPanel.setBorder(BorderFactory.createEtchedBorder());
		JLabel labelComplete = new JLabel(exportError == null ? "Export Completed !" : "Export Failed !");
		labelComplete.setBounds(20, 25, 200, 20);
		labelComplete.setFont(fontTahomaBig);
		finalPanel.add(labelComplete);
		// count is the number of documents exportDocument reached; after a failure its error is
		// shown instead.
		JLabel labelFinish = new JLabel(exportError != null ? exportError : count + " Document(s) exported from "
				+ documentClass.getClassDescription());
		labelFinish.setBounds(20, 60, 400, 20);
		finalPanel.add(labelFinish);
		// The link to the exported files appears only when at least one document was reached.
		if (count > 0) {
			JLabel labelMessage = new JLabel("To view exported documents");
			labelMessage.setBounds(20, 90, 150, 20);
			finalPanel.add(labelMessage);
			JButton btnLink = new JButton("click here.");
			btnLink.setActionCommand("VIEW");
			btnLink.addActionListener(this);
			btnLink.setHorizontalTextPosition(SwingConstants.LEFT);
			btnLink.setBounds(150, 91, 80, 20);
			btnLink.setBorderPainted(false);
			btnLink.setContentAreaFilled(false);
			btnLink.setFocusable(false);
			btnLink.setCursor(new Cursor(Cursor.HAND_CURSOR));
			btnLink.setForeground(Color.BLUE);
			btnLink.setFont(fontTahoma);
			finalPanel.add(btnLink);
		}
		JLabel labelExit = new JLabel("Click Finish to exit the wizard");
		labelExit.setBounds(20, 120, 200, 20);
		finalPanel.add(labelExit);
		return finalPanel;
	}

	/**
	 * Always removes the child at index 1, the current step panel, before the step method inserts
	 * the new one. Case 0 re-adds the left image panel, which moves it to the end of the child
	 * list; the new step panel is still inserted at index 1.
	 */
	public void addPanel() {
		switch (currentPanel) {
		case 0:
			container.remove(container.getComponent(1));
			container.add(leftPanel, BorderLayout.WEST);
			welcomePanel();
			break;
		// Next is enabled here, but createSelectDocumentClassPanel recomputes it from the combo
		// selection.
		case 1:
			buttonNext.setEnabled(true);
			container.remove(container.getComponent(1));
			documentClassPanel();
			break;
		case 2:
			container.remove(container.getComponent(1));
			selectOptionPanel();
			break;
		// An empty or blank path keeps the options panel in place and resets currentPanel to 2, so
		// Back and Next stay in step with what is shown.
		case 3:
			if (textFieldPath.getText().trim().length() == 0) {
				String message = "Select document export path";
				JOptionPane.showMessageDialog(ExportDocumentWizard.this,
						message, "Warning", JOptionPane.WARNING_MESSAGE);
				currentPanel = 2;
			} else {
				container.remove(container.getComponent(1));
				listReviewPanel();
			}
			break;
		case 4:
			container.remove(container.getComponent(1));
			waitingPanel();
			break;
		case 5:
			container.remove(container.getComponent(1));
			finalPanel();
		}
	}

	/**
	 * Runs on the worker thread. It loads the documents matching cookQuery and gives each one to a
	 * DocumentArchiver writing under the chosen path. When deletion was chosen it also sets each
	 * archived document's status to deleted. Widget updates go through invokeLater.
	 */
	public void exportDocument() {
		DocumentArchiver documentArchiver = null;
		try {
			Collection documents = DocumentDAO.getInstance().readDocuments(
					cookQuery());
			Iterator documentsIterator = documents.iterator();
			// The backslash is appended as the path separator for the target folder. The XML flag
			// comes from the review-step snapshot.
			documentArchiver = new DocumentArchiver(
					documentClass, stringExportPathResult + "\\",
					resultCreateXML);
			documentArchiver.start(documents.size());
			SwingUtilities.invokeLater(() -> progressBar.setMaximum(documents.size()));
			while (documentsIterator.hasNext()) {
				count++;
				// A fresh local copy is needed because the lambda can only capture an effectively
				// final value; the event thread may run it after count has moved on.
				int reached = count;
				SwingUtilities.invokeLater(() -> {
					progressBar.setValue(reached);
					labelWait.setText("Exporting " + reached + " Of "
							+ documents.size() + " Documents");
				});
				// repaint may be called from any thread; it only queues a paint request.
				repaint();
				Document document = (Document) documentsIterator.next();
				documentArchiver.archive(document);
				// A document is marked deleted only after archive returned, so a failure during
				// archiving leaves that document's status unchanged.
				if (resultDeleteDocument) {
					document.setStatus(Hit.STATUS_DELETED);
					DocumentDAO.getInstance().updateDocument(document);
				}
			}
			documentArchiver.stop();
			// On success the location reported by the archiver replaces the typed path, and it is
			// this location that the result step opens.
			stringExportPathResult = documentArchiver.getLocation();
		} catch (Exception e) {
			e.printStackTrace();
			// A message-less exception falls back to its toString, so the result step always has
			// text to show.
			exportError = e.getMessage() == null ? e.toString() : e.getMessage();
			// The documents archived before the failure still get their XML.
			if (count > 0) {
				// With count at 0 no document was reached, so stop is skipped; this also covers
				// the case where the archiver was never created.
				try {
					documentArchiver.stop();
				} catch (Exception stopError) {
					stopError.printStackTrace();
				}
			}
		}
	}

	/**
	 * Joins DOCUMENTS with the class's index table, skips rows already marked deleted and adds one
	 * condition per filter whose first value is not blank. For example, index table T with a
	 * filter on NAME, operator 1 and value Smith produces SELECT * FROM DOCUMENTS, T WHERE STATUS
	 * != '…' AND INAME = 'Smith' AND DOCUMENTS.DOCUMENTID=T.DOCUMENTID.
	 */
	public String cookQuery() {
		String indexTableName = documentClass.getIndexTableName();
		StringBuffer SQL = new StringBuffer();
		SQL.append("SELECT * FROM DOCUMENTS");
		SQL.append(", ");
		SQL.append(indexTableName);
		SQL.append(" WHERE STATUS != '" + Hit.STATUS_DELETED + "' ");
		Iterator itr = documentClass.getIndexDefinitions().iterator();
		String indexName = "";
		while (itr.hasNext()) {
			IndexDefinition documentIndex = (IndexDefinition) itr.next();
			indexName = documentIndex.getIndexColumnName();
			IndexFilter filter = (IndexFilter) indexes.get(indexName);
			// The lookup key is the plain column name, while the SQL column gets the "I" prefix,
			// so NAME is queried as INAME.
			indexName = "I" + indexName;
			if (filter.getValue1().trim().length() > 0) {
				SQL.append(" AND ");
				SQL
						.append(getSQLFilter(indexName, documentIndex
								.getIndexType(), filter));
			}
		}
		// The created date is always filtered as type "D", so its comparisons are wrapped in
		// DATE(...).
		indexName = "CREATED";
		IndexFilter filter = (IndexFilter) indexes.get(indexName);
		if (filter.getValue1().trim().length() > 0) {
			SQL.append(" AND ");
			SQL.append(getSQLFilter(indexName, "D", filter));
		}
		// The join condition comes last and is always present, even when no filter was entered.
		SQL.append(" AND DOCUMENTS.DOCUMENTID=").append(indexTableName).append(
				".DOCUMENTID");
		return SQL.toString();
	}

	// doubles single quotes so a filter value stays inside its SQL literal
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// For example, O'Brien becomes O''Brien, which the database reads back as the single
		// original quote.
		return value.replace("'", "''");
	}

	/**
	 * Turns one filter into a SQL condition by operator code. 1 is equality, 2 inequality, 3
	 * contains via LIKE, 4 does not contain, 5 greater than, 6 less than, 7 between the two
	 * values. Any other code falls back to equality. For type "D", the comparison and range codes
	 * compare DATE() of both sides.
	 */
	private String getSQLFilter(String indexName, String indexType,
			IndexFilter indexFilter) {
		String filter = "";
		switch (indexFilter.getOperator()) {
		case 1:
			if ("D".equals(indexType)) {
				filter += "DATE(" + indexName + ")" + " = DATE('"
						+ escapeSql(indexFilter.getValue1()) + "')";
			} else {
				filter += indexName + " = '" + escapeSql(indexFilter.getValue1()) + "'";
			}
			break;
		case 2:
			if ("D".equals(indexType)) {
				filter += "DATE(" + indexName + ")" + " <> DATE('"
						+ escapeSql(indexFilter.getValue1()) + "')";
			} else {
				filter += indexName + " <> '" + escapeSql(indexFilter.getValue1()) + "'";
			}
			break;
		// The contains match wraps the value in % on both sides and ignores the index type. For
		// example, value ab gives INAME LIKE '%ab%'.
		case 3:
			filter += indexName + " LIKE '%" + escapeSql(indexFilter.getValue1()) + "%'";
			break;
		case 4:
			filter += indexName + "  NOT LIKE '%" + escapeSql(indexFilter.getValue1())
					+ "%'";
			break;
		case 5:
			if ("D".equals(indexType)) {
				filter += "DATE(" + indexName + ")" + " > DATE('"
						+ escapeSql(indexFilter.getValue1()) + "')";
			} else {
				filter += indexName + "> '" + escapeSql(indexFilter.getValue1()) + "'";
			}
			break;
		case 6:
			if ("D".equals(indexType)) {
				filter += "DATE(" + indexName + ")" + " < DATE('"
						+ escapeSql(indexFilter.getValue1()) + "')";
			} else {
				filter += indexName + "< '" + escapeSql(indexFilter.getValue1()) + "'";
			}
			break;
		// Uses both values. For example, CREATED with a and b gives DATE(CREATED) BETWEEN
		// DATE('a') AND DATE('b').
		case 7:
			if ("D".equals(indexType)) {
				filter += "DATE(" + indexName + ")" + " BETWEEN DATE('"
						+ escapeSql(indexFilter.getValue1()) + "') AND DATE('"
						+ escapeSql(indexFilter.getValue2()) + "')";
			} else {
				filter += indexName + " BETWEEN '" + escapeSql(indexFilter.getValue1())
						+ "' AND '" + escapeSql(indexFilter.getValue2()) + "'";
			}
			break;
		default:
			filter += indexName + " = '" + escapeSql(indexFilter.getValue1()) + "'";
		}
		return filter;
	}

	/**
	 * The constructor both builds and shows the frame, so creating it is enough to start the
	 * wizard.
	 */
	public static void main(String[] args) {
		new ExportDocumentWizard();
	}
}
