/*
 * Runs a seven-step Swing wizard that collects database and server settings and hands them to
 * SetupServer. The steps are welcome, database platform, connection details, other settings,
 * review, waiting and finish. The frame's BorderLayout keeps the navigation buttons at the south
 * and an image-backed step menu at the west, and holds the current step's panel at container index
 * 1; addPanel swaps that panel whenever currentPanel changes. actionPerformed routes every button
 * and radio click by its action command text and validates fields before moving forward. Fields
 * are prefilled from the EnvironmentBean singleton, and its Configured flag decides whether
 * SetupServer runs a full setup or only rewrites the environment. The final work runs on a
 * separate thread, which hands control back to the event thread to show the result.
 */
package com.torretro.dms.ui;

import com.torretro.dms.util.EnvironmentBean;
import com.torretro.dms.util.SetupServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Acts as the listener for every button and radio button it creates, and as the Runnable that the
 * Execute step starts on a worker thread.
 */
public class SystemConfigurationWizard extends JFrame implements ActionListener, Runnable {
	/**
	 * Content pane whose index 1 always holds the current step's center panel, between the
	 * navigation panel at 0 and the step menu at 2.
	 */
	private Container container;

	private JPanel introPanel;
	private JPanel dbPlatformPanel;
	private SettingsPanel settingsPanel;
	private JPanel optionsPanel;
	private JPanel otherSettingsPanel;
	private JPanel reviewPanel;
	private JPanel endPanel;
	private JPanel navPanel;
	private JPanel waitingPanel;

	private JRadioButton  rbtnDefault, rbtnMySql, rbtnMsSql, rbtnOracle, rbtnPostgre;
	private ButtonGroup rbtnGroupDatabase, rbtnGroupAutoLogIn,rbtnGroupAlwaysShowHitlist,rbtnGroupEnableLogging;
	private JRadioButton rbtnAutoLogInYes,rbtnAutoLogInNo,rbtnAlwaysShowHitlistYes,rbtnAlwaysShowHitlistNo,rbtnEnableLoggingYes,rbtnEnableLoggingNo;
	private JButton btnBack, btnNext, btnCancel;

	private Image settingsImage = null;

	private JTextField txtHost,txtPort,txtUser;
	private JPasswordField txtPassword;
	private JTextField txtDBName;
	private JLabel lblDBName,lblDBOption,lblFinishHead,lblFinish,lblExit;

	private JTextField txtServerPort,txtSMTPRelayHost,txtSMTPFrom;
	private JButton btnDatabaseSettings,btnOtherSettings,btnWelcome,btnDBOptions;

	private JTree tree;
	private DefaultMutableTreeNode reviewNode;
	private DefaultMutableTreeNode databaseSettingsNode, otherSettingsNode;
	private JTextField txtUploadPath;
	private JButton btnBrowse;
	
	private Font fontTahoma = new Font("Tahoma", Font.PLAIN, 11);
	private Font fontTahomaBold =new Font("Tahoma", Font.BOLD, 11);
	/**
	 * Base directory for the images the wizard loads, taken from the krystal.home property or,
	 * when that is unset, from the working directory.
	 */
	private String KRYSTAL_HOME = "";
	
	/**
	 * Step index: 0 welcome, 1 platform, 2 connection, 3 other settings, 4 review, 5 waiting, 6
	 * finish; addPanel shows the panel for the current value.
	 */
	int currentPanel = 0;
	/**
	 * HTML prefix of the connection step's heading; dbOptionPanel appends the platform name and
	 * swaps in a read-only wording when configured.
	 */
	String database = "<html><font face=\"Tahoma\">Enter database connection parameters for<br>";
	/**
	 * Result texts filled by setupServer on the worker thread and shown later by finishPanel.
	 */
	String finishHead = "", finish = "";
	/**
	 * configured is true only when the stored Configured value is exactly Y. It makes the platform
	 * choice and connection fields read-only and makes setupServer call setEnvironment instead of
	 * doSetup.
	 */
	boolean builtIn = true, configured;
	Toolkit toolkit;
	/**
	 * Singleton that supplies the stored values used to prefill the fields.
	 */
	EnvironmentBean eb = EnvironmentBean.getInstance();
	
	/**
	 * The home directory is resolved first because the icon and every image path depend on it, and
	 * configured must be set before initializeComponents because the panels it builds read it.
	 */
	public SystemConfigurationWizard() {
		KRYSTAL_HOME = System.getProperty("krystal.home");
		if(KRYSTAL_HOME == null) {
			KRYSTAL_HOME = System.getProperty("user.dir");
		}
		
		toolkit = Toolkit.getDefaultToolkit();
		JFrame.setDefaultLookAndFeelDecorated(true);
		configured = eb.getString("Configured").equals("Y");
		setIconImage(toolkit.getImage(KRYSTAL_HOME + "/webapps/DMC" + "/images/configure.gif"));
		initializeComponents();
		setVisible(true);
		setResizable(false);
	}

	/**
	 * Builds every panel up front except the other-settings and review panels, which are built
	 * when first shown, then lays out the frame and shows step 0.
	 */
	public void initializeComponents() {
		try {
			// If the native look and feel can't be set, the error is only printed and the default
			// look stays in use.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("Error setting native LAF: " + e); 
		}
		container = getContentPane();
		setBounds(250, 150, 500, 380); 

		setTitle(" System Configuration Wizard");
		container.setLayout(new BorderLayout());

		// Order matters: the platform panel creates rbtnDefault, which createSettingsPanel reads,
		// and createSettingsPanel creates the menu buttons that createOptionsPanel and
		// createIntroPanel recolor without a null check.
		createDBPlatformPanel();
		createSettingsPanel();
		createOptionsPanel();
		createIntroPanel();
		createEndPanel();
		createNavPanel();	
		createWaitingPanel();
		
		// These three adds fix the component order as nav, intro, menu, so index 1 is the center
		// panel that addPanel removes and replaces.
		container.add(navPanel, BorderLayout.SOUTH);
		container.add(introPanel, BorderLayout.CENTER);
		container.add(settingsPanel, BorderLayout.WEST);

		// Closing the window ends the JVM directly, without the confirmation that Cancel asks for.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				System.exit(0);
			}
		});
		// currentPanel is 0 here, so this removes the intro panel and puts it back through
		// welcomePanel, which also hides Back.
		addPanel();
	}

	/**
	 * Builds the west step menu: four borderless buttons over a background image, each routed to
	 * actionPerformed by its label.
	 */
	public void createSettingsPanel() {
		// The MediaTracker blocks until the image is loaded, so SettingsPanel has it ready for its
		// first paint; an interrupt is only printed and construction goes on.
		MediaTracker tracker = new MediaTracker(this);
		settingsImage = toolkit.getImage(KRYSTAL_HOME + "/webapps/DMC" + "/images/SetupWizardLHS.jpg");

		tracker.addImage(settingsImage, 0);

		try {
			tracker.waitForID(0);
		} catch (InterruptedException ie) {
			System.out.println("waitForID: "+ ie.getMessage());
		}
		settingsPanel = new SettingsPanel(settingsImage);
		// Ten rows of one column; the blank labels fill rows above and below, so the four buttons
		// sit in rows three to six and the tenth row stays empty.
		settingsPanel.setLayout(new GridLayout(10,1));

		Font btnFont = new Font("Tahoma", Font.BOLD, 11);

		btnWelcome = new JButton("Welcome");
		btnWelcome.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnWelcome.setBorderPainted(false);        
		btnWelcome.setFocusable(false);
		btnWelcome.setContentAreaFilled(false);
		btnWelcome.setFont(btnFont);
		btnWelcome.addActionListener(this);



		btnDBOptions = new JButton("Database Platform");
		btnDBOptions.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnDBOptions.setBorderPainted(false);        
		btnDBOptions.setFocusable(false);
		btnDBOptions.setContentAreaFilled(false);
		btnDBOptions.setFont(btnFont);
		btnDBOptions.addActionListener(this);


		btnDatabaseSettings = new JButton("Database Settings");
		btnDatabaseSettings.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnDatabaseSettings.setBorderPainted(false);        
		btnDatabaseSettings.setFocusable(false);
		btnDatabaseSettings.setContentAreaFilled(false); 
		btnDatabaseSettings.setFont(btnFont);				
		btnDatabaseSettings.addActionListener(this);

		btnOtherSettings = new JButton("Other Settings");
		btnOtherSettings.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOtherSettings.setBorderPainted(false);        
		btnOtherSettings.setFocusable(false);
		btnOtherSettings.setContentAreaFilled(false);
		btnOtherSettings.setFont(btnFont);        
		btnOtherSettings.addActionListener(this);

		settingsPanel.add(new JLabel(""));		
		settingsPanel.add(new JLabel(""));
		settingsPanel.add(btnWelcome);
		settingsPanel.add(btnDBOptions);
		settingsPanel.add(btnDatabaseSettings);
		settingsPanel.add(btnOtherSettings);
		settingsPanel.add(new JLabel(""));
		settingsPanel.add(new JLabel(""));
		settingsPanel.add(new JLabel(""));
		

		// Built-in is always selected at construction, so Database Settings starts disabled; the
		// radio handlers in actionPerformed toggle it later.
		if(rbtnDefault.isSelected()) {
			btnDatabaseSettings.setEnabled(false); 
		} else {
			btnDatabaseSettings.setEnabled(true);
		}

	}

	/**
	 * Builds the intro panel once and returns the same instance afterwards; each call also marks
	 * Welcome as the current menu item by graying it and whitening the other three.
	 */
	public JPanel createIntroPanel() {
		if(introPanel == null) {

			String intro = "<html><font face=\"Tahoma\">This wizard will help you configure System for <br>document management system.<br><br>Click on Next button to continue.</html>";
			introPanel = new JPanel();
			introPanel.setBorder(BorderFactory.createEtchedBorder());
			// Null layout, so every child is placed by its own setBounds call.
			introPanel.setLayout(null);
			introPanel.setBackground(Color.WHITE);
			String introHead = "Welcome to System Configuration Wizard";
			JLabel lblIntroHead = new JLabel(introHead);
			lblIntroHead.setFont(fontTahomaBold);				
			lblIntroHead.setBounds(30,40,300,20 );				
			JLabel lblIntro = new JLabel(intro);
			lblIntro.setBounds(30,10,400,200 );
			lblIntro.setFont(fontTahoma);
			introPanel.add(lblIntroHead);
			introPanel.add(lblIntro);
		}
		btnWelcome.setForeground(Color.GRAY);								
		btnOtherSettings.setForeground(Color.WHITE);
		btnDatabaseSettings.setForeground(Color.WHITE);
		btnDBOptions.setForeground(Color.WHITE);

		return introPanel;
	}
	/**
	 * Builds the platform radio group once. The menu recoloring below is null-guarded because the
	 * first call runs from initializeComponents before createSettingsPanel has created those
	 * buttons.
	 */
	public JPanel createDBPlatformPanel() {
		if(dbPlatformPanel == null) {
			dbPlatformPanel = new JPanel();
			dbPlatformPanel.setLayout(null);
			dbPlatformPanel.setBackground(Color.WHITE);
			dbPlatformPanel.setBorder(BorderFactory.createEtchedBorder());

			JLabel lblDBSel = new JLabel();
			// When a configuration already exists, the heading reports the current choice instead
			// of asking for one.
			if(configured) {
				lblDBSel.setText("Selected Database");
				
			} else {
				lblDBSel.setText("Select Database ");
				
			}

			lblDBSel.setFont(fontTahomaBold);

			rbtnDefault = new JRadioButton("Built in (IBM Cloudscape/Apache Derby)");
			rbtnDefault.setCursor(new Cursor(Cursor.HAND_CURSOR));
			rbtnDefault.setFont(fontTahoma);
			rbtnDefault.setBackground(Color.WHITE);
			rbtnDefault.addActionListener(this);

			rbtnMySql =new JRadioButton("MySQL");
			rbtnMySql.setCursor(new Cursor(Cursor.HAND_CURSOR));
			rbtnMySql.setFont(fontTahoma);
			rbtnMySql.setBackground(Color.WHITE);
			rbtnMySql.addActionListener(this);

			rbtnMsSql = new JRadioButton("Microsoft SQL Server");
			rbtnMsSql.setCursor(new Cursor(Cursor.HAND_CURSOR));
			rbtnMsSql.setFont(fontTahoma);
			rbtnMsSql.setBackground(Color.WHITE);
			rbtnMsSql.addActionListener(this);

			rbtnOracle= new JRadioButton("Oracle");
			rbtnOracle.setCursor(new Cursor(Cursor.HAND_CURSOR));
			rbtnOracle.setFont(fontTahoma);
			rbtnOracle.setBackground(Color.WHITE);
			rbtnOracle.addActionListener(this);

			rbtnPostgre= new JRadioButton("Postgre");
			rbtnPostgre.setCursor(new Cursor(Cursor.HAND_CURSOR));
			rbtnPostgre.setFont(fontTahoma);
			rbtnPostgre.setBackground(Color.WHITE);
			rbtnPostgre.addActionListener(this);		

			
			rbtnGroupDatabase = new ButtonGroup();
			
			rbtnGroupDatabase.add(rbtnDefault);
			rbtnGroupDatabase.add(rbtnMySql);
			rbtnGroupDatabase.add(rbtnMsSql);
			rbtnGroupDatabase.add(rbtnOracle);
			rbtnGroupDatabase.add(rbtnPostgre);

			lblDBSel.setBounds(30,40,250,20);
			
			rbtnDefault.setBounds(30,80,250,20);
			rbtnMySql.setBounds(30,110,250,20);
			rbtnMsSql.setBounds(30,140,250,20);
			rbtnOracle.setBounds(30, 170, 250, 20);
			rbtnPostgre.setBounds(30, 200, 250, 20);
			
			// Every external platform is disabled and unselected, leaving built-in as the only
			// selectable choice, and once configured not even that one can be clicked.
			rbtnMySql.setEnabled(false);
			rbtnMySql.setSelected(false);
			rbtnMsSql.setEnabled(false);
			rbtnMsSql.setSelected(false);
			rbtnOracle.setEnabled(false);
			rbtnOracle.setSelected(false);
			rbtnPostgre.setEnabled(false);
			rbtnPostgre.setSelected(false);
			

			if(configured) {
				rbtnDefault.setEnabled(false);
			} else {
				rbtnDefault.setEnabled(true);
			}
			// Built-in ends up selected in every case, and the ButtonGroup keeps it the only
			// selected button.
			rbtnDefault.setSelected(true);
			
			dbPlatformPanel.add(lblDBSel);
			dbPlatformPanel.add(rbtnDefault);
			dbPlatformPanel.add(rbtnMySql);
			dbPlatformPanel.add(rbtnMsSql);
			dbPlatformPanel.add(rbtnOracle);
			dbPlatformPanel.add(rbtnPostgre);
			
		}
			
		if(btnDatabaseSettings != null) {
			btnDatabaseSettings.setForeground(Color.WHITE);
		}
		if(btnOtherSettings != null) {
			btnOtherSettings.setForeground(Color.WHITE);
		}
		if(btnWelcome != null) {
			btnWelcome.setForeground(Color.WHITE);		
		}
		if(btnDBOptions != null) {
			btnDBOptions.setForeground(Color.GRAY);
		}
			
		return dbPlatformPanel;
	}


	/**
	 * Builds the connection form once, prefilled from the stored DatabaseSystem, DatabasePort,
	 * DatabaseOwner and DatabasePassword values; dbOptionPanel later overwrites the port and user
	 * with per-platform defaults.
	 */
	public JPanel createOptionsPanel() {
		if(optionsPanel == null) {
			optionsPanel = new JPanel();
			optionsPanel.setLayout(null);		
			optionsPanel.setBackground(Color.WHITE);
			optionsPanel.setBorder(BorderFactory.createEtchedBorder());
			lblDBOption = new JLabel(database);
			lblDBOption.setFont(fontTahomaBold);
			lblDBOption.setBounds(30,20,500,50);
			JLabel lblHost = new JLabel("Host Name");
			lblHost.setFont(fontTahoma);	
			lblHost.setBounds(30,80,200,20);
			JLabel lblPort = new JLabel("Port");
			lblPort.setFont(fontTahoma);
			lblPort.setBounds(30,110,200,20);
			JLabel lblUser= new JLabel("User Name");
			lblUser.setFont(fontTahoma);
			lblUser.setBounds(30,140,200,20);
			JLabel lblPassword  = new JLabel("Password");
			lblPassword.setFont(fontTahoma);
			lblPassword.setBounds(30,170,200,20);
			lblDBName = new JLabel("Database name");
			lblDBName.setFont(fontTahoma);
			lblDBName.setBounds(30,200,200,20);
		
			txtHost = new JTextField();
			txtHost.setFont(fontTahoma);
			txtHost.setBounds(130,80,200,20);
			txtHost.setText(eb.getString("DatabaseSystem"));
			txtPort = new JTextField();	
			txtPort.setFont(fontTahoma);
			txtPort.setBounds(130,110,50,20);
			txtPort.setText(eb.getString("DatabasePort"));
			txtUser = new JTextField();
			txtUser.setFont(fontTahoma);	
			txtUser.setBounds(130,140,200,20);
			txtUser.setText(eb.getString("DatabaseOwner"));
			txtPassword = new JPasswordField();
			txtPassword.setFont(fontTahoma);
			txtPassword .setBounds(130,170,200,20);
			txtPassword.setText(eb.getString("DatabasePassword"));
			txtDBName = new JTextField();
			txtDBName.setFont(fontTahoma);
			txtDBName .setBounds(130,200,200,20);
			// With an existing configuration these fields can be viewed but not edited.
			if(configured) {
				txtHost.setEditable(false);
				txtPort.setEditable(false);
				txtUser.setEditable(false);
				txtPassword.setEditable(false);
				txtDBName.setEditable(false);
				
			}
		
			optionsPanel.add(lblDBOption);	
			optionsPanel.add(lblHost);
			optionsPanel.add(lblPort);
			optionsPanel.add(lblUser);
			optionsPanel.add(lblPassword);		
			optionsPanel.add(lblDBName);	
			optionsPanel.add(txtHost);
			optionsPanel.add(txtPort);
			optionsPanel.add(txtUser);
			optionsPanel.add(txtPassword);					
			optionsPanel.add(txtDBName);
		}


		// Unlike createDBPlatformPanel this recolors without null checks, so it must run after
		// createSettingsPanel.
		btnDatabaseSettings.setForeground(Color.GRAY);
		btnOtherSettings.setForeground(Color.WHITE);
		btnWelcome.setForeground(Color.WHITE);
		btnDBOptions.setForeground(Color.WHITE);
		return optionsPanel;

	}


	/**
	 * Built on the first visit to step 3. validatesOtherSettings, createReview and setupServer
	 * read its fields, which works because step 4 can only be reached by Next from step 3, so this
	 * panel always exists by then.
	 */
	public JPanel createOtherSettingsPanel() {
		if(otherSettingsPanel == null) {
			otherSettingsPanel = new JPanel();
			otherSettingsPanel.setLayout(null);		
			otherSettingsPanel.setBackground(Color.WHITE);
			otherSettingsPanel.setBorder(BorderFactory.createEtchedBorder());

			JLabel lblServerSettingsHead = new JLabel("Other Settings");
			lblServerSettingsHead.setFont(fontTahomaBold);
			lblServerSettingsHead.setBounds(30,20,400,20);
			JLabel lblServerPort = new JLabel("Server Port");
			lblServerPort.setFont(fontTahoma);
			lblServerPort.setBounds(30,60,200,20);
			JLabel lblSMTPRelayHost  = new JLabel("SMTP Relay Host");
			lblSMTPRelayHost.setFont(fontTahoma);
			lblSMTPRelayHost.setBounds(30,90,200,20);
			JLabel lblSMTPFrom = new JLabel("SMTP From");
			lblSMTPFrom.setFont(fontTahoma);
			lblSMTPFrom.setBounds(30,120,200,20);
			
			txtServerPort = new JTextField();
			txtServerPort.setFont(fontTahoma);
			txtServerPort.setBounds(170,60,50,20);
			txtServerPort.setText(eb.getString("HTTPPort"));
			txtSMTPRelayHost = new JTextField();
			txtSMTPRelayHost .setFont(fontTahoma);
			txtSMTPRelayHost.setBounds(170,90,170,20);
			txtSMTPRelayHost.setText(eb.getString("SMTPHost"));
			txtSMTPFrom = new JTextField();
			txtSMTPFrom .setFont(fontTahoma);
			txtSMTPFrom.setBounds(170,120,170,20);
			txtSMTPFrom.setText(eb.getString("SMTPFrom"));
			JLabel lblAutoLogIn = new JLabel("Auto Login");
			lblAutoLogIn.setFont(fontTahoma);
			lblAutoLogIn.setBounds(30,150,100,20);
			JLabel lblAlwaysShowHitList = new JLabel("Always show HitList");
			lblAlwaysShowHitList.setFont(fontTahoma);
			lblAlwaysShowHitList.setBounds(30, 180, 100, 20);
			JLabel lblEnableLogging = new JLabel("Enable File Logging");
			lblEnableLogging.setFont(fontTahoma);
			lblEnableLogging.setBounds(30, 210, 100, 20);
			JLabel lblUploadPath = new JLabel("Upload Path");
			lblUploadPath.setFont(fontTahoma);
			lblUploadPath.setBounds(30, 245, 100, 20);
			
			txtUploadPath = new JTextField();
			txtUploadPath.setFont(fontTahoma);
			txtUploadPath.setBounds(170,245,170,20);	
			// The upload path is not prefilled from stored values; it defaults to an upload folder
			// under the working directory, not under the home directory.
			txtUploadPath .setText(System.getProperty("user.dir") + File.separator + "upload");
			btnBrowse =new JButton("Browse");
			btnBrowse.setFont(fontTahoma);
			btnBrowse.setBounds(250,275,80,20);
			btnBrowse.addActionListener(this);


			// Each Yes button of the three groups starts selected, and the matching No is selected
			// only when the stored value is exactly N, so any other stored value shows Yes.
			rbtnAutoLogInYes = new JRadioButton("Yes",true);
			rbtnAutoLogInYes.setCursor(new Cursor(Cursor.HAND_CURSOR));
			rbtnAutoLogInYes.setBounds(170,150,50,20);
			rbtnAutoLogInYes.setFont(fontTahoma);
			rbtnAutoLogInYes.setBackground(Color.WHITE);
			rbtnAutoLogInNo = new JRadioButton("No");
			rbtnAutoLogInNo.setCursor(new Cursor(Cursor.HAND_CURSOR));
			rbtnAutoLogInNo.setBounds(280,150,50,20);
			rbtnAutoLogInNo.setFont(fontTahoma);
			rbtnAutoLogInNo.setBackground(Color.WHITE);

			rbtnGroupAutoLogIn =new ButtonGroup();
			rbtnGroupAutoLogIn.add(rbtnAutoLogInYes);
			rbtnGroupAutoLogIn.add(rbtnAutoLogInNo);
			
			if(eb.getString("AutoLogin").equals("N")) {
				rbtnAutoLogInNo.setSelected(true);
			}
			
			rbtnAlwaysShowHitlistYes = new JRadioButton("Yes",true);
			rbtnAlwaysShowHitlistYes.setCursor(new Cursor(Cursor.HAND_CURSOR));
			rbtnAlwaysShowHitlistYes.setBounds(170,180,50,20);
			rbtnAlwaysShowHitlistYes.setFont(fontTahoma);
			rbtnAlwaysShowHitlistYes.setBackground(Color.WHITE);
			rbtnAlwaysShowHitlistNo = new JRadioButton("No");
			rbtnAlwaysShowHitlistNo.setCursor(new Cursor(Cursor.HAND_CURSOR));
			rbtnAlwaysShowHitlistNo.setBounds(280,180,50,20);
			rbtnAlwaysShowHitlistNo.setFont(fontTahoma);
			rbtnAlwaysShowHitlistNo.setBackground(Color.WHITE);

			rbtnGroupAlwaysShowHitlist =new ButtonGroup();
			rbtnGroupAlwaysShowHitlist.add(rbtnAlwaysShowHitlistYes);
			rbtnGroupAlwaysShowHitlist.add(rbtnAlwaysShowHitlistNo);
			
			if(eb.getString("AlwaysHitList").equals("N")) {
				rbtnAlwaysShowHitlistNo.setSelected(true);
			}

			rbtnEnableLoggingYes = new JRadioButton("Yes", true);
			rbtnEnableLoggingYes.setCursor(new Cursor(Cursor.HAND_CURSOR));
			rbtnEnableLoggingYes.setBounds(170,210,50,20);
			rbtnEnableLoggingYes.setBackground(Color.WHITE);
			rbtnEnableLoggingNo = new JRadioButton("No");
			rbtnEnableLoggingNo.setCursor(new Cursor(Cursor.HAND_CURSOR));
			rbtnEnableLoggingNo.setBounds(280,210,50,20);
			rbtnEnableLoggingNo.setBackground(Color.WHITE);
			
			rbtnGroupEnableLogging =new ButtonGroup();
			rbtnGroupEnableLogging.add(rbtnEnableLoggingYes);
			rbtnGroupEnableLogging.add(rbtnEnableLoggingNo);
			
			if(eb.getString("LogFile").equals("N")) {
				rbtnEnableLoggingNo.setSelected(true);
			}

		
			otherSettingsPanel.add(lblServerSettingsHead);
			otherSettingsPanel.add(lblServerPort);
			otherSettingsPanel.add(txtServerPort);
			otherSettingsPanel.add(lblSMTPRelayHost);
			otherSettingsPanel.add(txtSMTPRelayHost);		
			otherSettingsPanel.add(lblSMTPFrom);
			otherSettingsPanel.add(txtSMTPFrom);
			otherSettingsPanel.add(lblAutoLogIn);
			otherSettingsPanel.add(rbtnAutoLogInYes);	
			otherSettingsPanel.add(rbtnAutoLogInNo);
			otherSettingsPanel.add(lblAlwaysShowHitList);
			otherSettingsPanel.add(rbtnAlwaysShowHitlistYes);
			otherSettingsPanel.add(rbtnAlwaysShowHitlistNo);
			otherSettingsPanel.add(lblEnableLogging);
			otherSettingsPanel.add(rbtnEnableLoggingYes);
			otherSettingsPanel.add(rbtnEnableLoggingNo);
			otherSettingsPanel.add(lblUploadPath);
			otherSettingsPanel.add(txtUploadPath);
			otherSettingsPanel.add(btnBrowse);		

		}
		btnOtherSettings.setForeground(Color.GRAY);
		btnDatabaseSettings.setForeground(Color.WHITE);
		btnWelcome.setForeground(Color.WHITE);
		btnDBOptions.setForeground(Color.WHITE);			
		return otherSettingsPanel;


	}

	/**
	 * Builds a fresh review panel and tree on every call, so revisiting step 4 doesn't pile up old
	 * entries; createReview fills the two branch nodes afterwards.
	 */
	public JPanel createReviewPanel() {
		JLabel lblReviewHead = new JLabel("<html><font face=\"Tahoma\"size='3'><b>Review your Settings</b></html>");
		lblReviewHead.setBounds(30,30,200,20);

		// The root carries empty text, so only its two bold branches show headings.
		reviewNode = new DefaultMutableTreeNode("");
		databaseSettingsNode = new DefaultMutableTreeNode("<html><font face=\"Tahoma\"><b>Database Settings</b></html>");
		otherSettingsNode = new DefaultMutableTreeNode("<html><font face=\"Tahoma\"><b>Server Settings</b></html>");
		tree = new JTree(reviewNode);
		tree.setFont(fontTahoma);
		reviewNode.add(databaseSettingsNode);	
		reviewNode.add(otherSettingsNode);		

		JScrollPane pane = new JScrollPane(tree);
		pane.setBounds(30, 60, 300, 240);
		// Clearing the renderer icons and the expand and collapse icons leaves the tree as plain
		// indented text; the casts require the default cell renderer and a Basic-based tree UI.
		DefaultTreeCellRenderer renderer =(DefaultTreeCellRenderer)tree.getCellRenderer();
		renderer.setOpenIcon(null);
		renderer.setClosedIcon(null);
		renderer.setLeafIcon(null);
		BasicTreeUI ui = (BasicTreeUI)tree.getUI();
		ui.setExpandedIcon(null);
		ui.setCollapsedIcon(null);

		reviewPanel = new JPanel();
		reviewPanel.setLayout(null);
		reviewPanel.setBackground(Color.WHITE);
		reviewPanel.add(lblReviewHead);
		reviewPanel.setBorder(BorderFactory.createEtchedBorder());
		reviewPanel.add(pane);

		return reviewPanel;
	}

	/**
	 * This visits every descendant of parent depth-first, expanding (or, with expand false,
	 * collapsing) each child's path before recursing into it.
	 */
	private void expandAll(JTree tree, TreePath parent, boolean expand) {
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			Enumeration e = node.children();
			while (e.hasMoreElements()) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				if (expand) {
					tree.expandPath(path);
				} else {
					tree.collapsePath(path);
				}
				expandAll(tree, path, expand);
			}
		}
	}
	
	/**
	 * Builds the finish panel with empty head and body labels; finishPanel fills them from
	 * finishHead and finish, and setupServer may add an error area to this panel first.
	 */
	public void createEndPanel() {
		endPanel = new JPanel();
		endPanel.setBorder(BorderFactory.createEtchedBorder());
		endPanel.setLayout(null);
		endPanel.setBackground(Color.WHITE);
	
		lblFinishHead = new JLabel();
		lblFinishHead.setBounds(30,30,300,20);
		lblFinishHead.setFont(new Font("Tahoma", Font.BOLD, 13));

		lblFinish = new  JLabel();
		lblFinish.setBounds(30,70,280,60);
		lblFinish.setFont(fontTahoma);

		lblExit= new JLabel();
		lblExit.setBounds(30,250,200,20);
		lblExit.setFont(fontTahoma);
		lblExit.setText("Click Finish to exit the wizard");	
		
		endPanel.add(lblFinishHead);
		endPanel.add(lblFinish);
		endPanel.add(lblExit);
	}
	

	/**
	 * Builds the step 5 panel, which shows a wait cursor and a progress image while setupServer
	 * runs.
	 */
	public void createWaitingPanel() {
	
		waitingPanel =new JPanel();
		waitingPanel.setBorder(BorderFactory.createEtchedBorder());
		waitingPanel.setBackground(Color.WHITE);
		waitingPanel.setLayout(null);
	    waitingPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	
		Icon icon = new ImageIcon(KRYSTAL_HOME + "/webapps/DMC" + "/images/progress.gif");
		JLabel lblWait = new JLabel("Please wait while System is configured");
		lblWait.setFont(fontTahomaBold);
		lblWait.setBounds(60,100,300,15);
		JLabel lblIcon = new JLabel("",icon, JLabel.CENTER);
		lblIcon.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

		lblIcon.setBounds(30,150,301,13);

		waitingPanel.add(lblWait);
		waitingPanel.add(lblIcon);
	}
	
	/**
	 * These labels, spaces included, are the action commands that actionPerformed matches, so any
	 * label change must also be made there.
	 */
	public void createNavPanel() {
		navPanel = new JPanel();
		navPanel.setBorder(BorderFactory.createEtchedBorder());
		navPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		btnBack = new JButton("  Back ");
		btnBack.setFont(fontTahoma);
		btnBack.setMnemonic('b');
		btnBack.addActionListener(this);

		btnNext = new JButton("  Next ");
		btnNext.setFont(fontTahoma);
		btnNext.addActionListener(this);	
		btnNext.setMnemonic('e');

		btnCancel= new JButton(" Cancel ");
		btnCancel.setFont(fontTahoma);
		btnCancel.addActionListener(this);
		btnCancel.setMnemonic('c');

		navPanel.add(btnBack);
		navPanel.add(btnNext);
		navPanel.add(btnCancel);
	}

	/**
	 * Dispatches on the action command, which for these buttons is their text. Some labels change
	 * at runtime (Next becomes Execute at step 4, Cancel becomes Finish at step 6), and that is
	 * how one button drives different branches.
	 */
	public void actionPerformed(ActionEvent ae) {

		// Back from step 3 with built-in selected returns to step 1, skipping the connection step
		// that Next also skipped; in every other case it moves back one step.
		if(ae.getActionCommand().equals("  Back ")) {
			if(currentPanel == 1){
				currentPanel--;
			} else {
				if(rbtnDefault.isSelected() && currentPanel == 3 ) {
					currentPanel = currentPanel-2;
					builtIn = true;
				} else {
					currentPanel--;
					builtIn = false;
				}
			}
			// Restores the label in case Back was pressed on the review step, where Next reads
			// Execute.
			btnNext.setText("  Next ");
			addPanel();
		}

		// Next from step 1 with built-in jumps to 3. After moving, the checks below validate the
		// step just entered from and step back on failure. For example, a non-numeric port on step
		// 2 makes currentPanel 3, the check fails, and it drops back to 2 before addPanel runs.
		if(ae.getActionCommand().equals("  Next ")) {

			if(currentPanel == 0) {		
				currentPanel++;
			} else {
				if(rbtnDefault.isSelected() && currentPanel == 1) {
					currentPanel = currentPanel+2;
					builtIn = true;
				} else {
					currentPanel++;
					builtIn = false;
				}

			}

			if(currentPanel == 3) {
				if(!validatesDatabaseSettings()) {
					currentPanel--;
				} 
			}

			// Entering step 4 checks the other settings; addPanel's case 4 then runs both checks
			// again.
			if(currentPanel == 4) {
				if(!validatesOtherSettings()) {
					currentPanel--;
				} 

			}

			addPanel();
		}

		if(ae.getActionCommand().equals(" Cancel ")){
			String message = "Do you really want exit the System Configuration Wizard?";
			int answer = JOptionPane.showConfirmDialog(this, message,"Confirmation" , JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) ;

			// 0 is JOptionPane.YES_OPTION, so any other answer, including closing the dialog,
			// keeps the wizard open.
			if(answer == 0) {
				System.exit(0);
			}	
		} 

		// Execute on the review step moves to 5 so the waiting panel shows, then runs setupServer
		// on a new thread so the event thread stays free to paint it.
		if(ae.getActionCommand().equals("Execute")) {
			currentPanel++;
			addPanel();
			Thread t = new Thread(this);
			t.start();
		}	
		// " Finish" is the Cancel button's label after finishPanel relabels it.
		if(ae.getActionCommand().equals(" Finish")) {
			System.exit(0);
		}	
		if(ae.getActionCommand().equals(" Close ")) {
			System.exit(0);
		}	
		// The menu buttons jump straight to a step without validation; the recoloring here repeats
		// what each panel builder already does.
		if(ae.getActionCommand().equals("Database Settings")) {
			currentPanel = 2;
			addPanel();
			btnDatabaseSettings.setForeground(Color.GRAY);
			btnDBOptions.setForeground(Color.WHITE);
			btnWelcome.setForeground(Color.WHITE);
			btnOtherSettings.setForeground(Color.WHITE);
		}
		if(ae.getActionCommand().equals("Other Settings")) {
			currentPanel = 3;
			addPanel();
			btnDBOptions.setForeground(Color.WHITE);
			btnWelcome.setForeground(Color.WHITE);		
			btnOtherSettings.setForeground(Color.GRAY);	
			btnDatabaseSettings.setForeground(Color.WHITE);				
		}
		if(ae.getActionCommand().equals("Welcome")) {
			currentPanel = 0;
			addPanel();
			btnWelcome.setForeground(Color.GRAY);						
			btnDBOptions.setForeground(Color.WHITE);		
			btnDatabaseSettings.setForeground(Color.WHITE);
			btnOtherSettings.setForeground(Color.WHITE);
		}
		if(ae.getActionCommand().equals("Database Platform")) {
			currentPanel = 1;
			addPanel();
			btnDBOptions.setForeground(Color.GRAY);
			btnWelcome.setForeground(Color.WHITE);
			btnDatabaseSettings.setForeground(Color.WHITE);			
			btnOtherSettings.setForeground(Color.WHITE);
		}
		// Built-in needs no connection step, so its radio disables the Database Settings menu
		// item, and the external platform radios enable it.
		if(ae.getActionCommand().equals("Built in (IBM Cloudscape/Apache Derby)")) {
			btnDatabaseSettings.setEnabled(false); 
		}
		
		if(ae.getActionCommand().equals("MySQL")) {
			btnDatabaseSettings.setEnabled(true); 		
		}
		
		if(ae.getActionCommand().equals("Microsoft SQL Server")) {
			btnDatabaseSettings.setEnabled(true); 		
		}
		
		if(ae.getActionCommand().equals("Oracle")) {
			btnDatabaseSettings.setEnabled(true); 		
		}
		
		if(ae.getActionCommand().equals("POSTGRE")) {
			btnDatabaseSettings.setEnabled(true); 		
		}
		

		// Opens a directory chooser; when it returns no directory, the current upload path is
		// kept.
		if(ae.getActionCommand().equals("Browse")) {
			JFileChooser fc =new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);	
			fc.showOpenDialog(this);
			File selFile = fc.getSelectedFile();

			if(selFile != null) {
				txtUploadPath.setText(selFile.toString());
			}
		}
	}

	/**
	 * Runs on the worker thread. Copies every choice into a new SetupServer, runs it, and turns
	 * its result text into the finish message; the result counts as success only when it is
	 * exactly DONE.
	 */
	private void setupServer() {		
		SetupServer setupServer = new SetupServer();	
		// KRYSTAL_CE is the database name for every platform except the rbtnOracle choice, which
		// uses the entered name.
		setupServer.setDatabaseName("KRYSTAL_CE");
		if(rbtnMySql.isSelected()) {	
			setupServer.setPlatform("MYSQL");
		}
		if(rbtnMsSql.isSelected()) {
			setupServer.setPlatform("MSSQL");
		}
		
		if(rbtnOracle.isSelected()) {
			setupServer.setPlatform("ORACLE");
			setupServer.setDatabaseName(txtDBName.getText());
		}
		
		if(rbtnPostgre.isSelected()) {
			setupServer.setPlatform("POSTGRE");
		}
		
		// Built-in uses fixed server and port values, and the typed connection fields are ignored
		// for it.
		if(rbtnDefault.isSelected()) {
			setupServer.setPlatform("DERBY");
			setupServer.setServer("LOCALHOST");
			setupServer.setPort("1527");
		}


		// External platforms take their address and credentials from the connection step; the
		// password char array is turned into a String for the setter.
		if(!rbtnDefault.isSelected()) {
			char[] password= txtPassword.getPassword();
	
			setupServer.setPassword(new String(password));

			setupServer.setPort(txtPort.getText());
			setupServer.setServer(txtHost.getText());
			setupServer.setUserName(txtUser.getText());
		}
		
		if(rbtnAutoLogInYes.isSelected()) {
			setupServer.setAutoLogin("Y");
		} else {
			setupServer.setAutoLogin("N");
		}
		
		if(rbtnAlwaysShowHitlistYes.isSelected()) {
			setupServer.setAlwaysShowHitList("Y");
		} else {
			setupServer.setAlwaysShowHitList("N");
		}
		
		if(rbtnEnableLoggingYes.isSelected()) {
			setupServer.setLogFile("Y");
		} else {
			setupServer.setLogFile("N");
		}
		
		setupServer.setHTTPPort(txtServerPort.getText());
		setupServer.setSMTPFrom(txtSMTPFrom.getText());
		setupServer.setSMTPHost(txtSMTPRelayHost.getText());
		setupServer.setUploadPath(txtUploadPath.getText());
		finishHead = "Server Configuration Wizard Completed";
		
		// A first-time setup runs doSetup, while an existing configuration only rewrites the
		// environment. An exception there becomes the result text, using toString when it has no
		// message.
		if(!configured) {
			finish = setupServer.doSetup();
		} else {
			try {
				finish = setupServer.setEnvironment();
			}catch(Exception ex) {
				finish = ex.getMessage() == null ? ex.toString() : ex.getMessage();
			}
		
		}
				
		// Any result other than DONE is shown in red in a scroll area on the end panel, and the
		// body label switches to a generic failure note.
		if(!finish.equals("DONE")) {
			JTextArea txtErrorArea = new JTextArea();
			txtErrorArea.setText(finish);
			txtErrorArea.setFont(fontTahoma);
			txtErrorArea.setEditable(false);
			txtErrorArea .setForeground(Color.RED);
			JScrollPane jp=new JScrollPane(txtErrorArea);
			jp.setBounds(30,140,270,90);
			endPanel.add(jp);
			endPanel.validate();
			endPanel.repaint();
			finish = "<html><font face=\"Tahoma\"><b>Configuration Error</b><br>Your system has not been configured.<br>Run this wizard again to complete configuration. </html>";
		} else {
			finish = "<html><font face=\"Tahoma\"><b>Congratulations!</b><br><br>The System configuration is completed <br>successfully.";
		}
		// This advances from the waiting step (5) to the finish step (6) on the event thread.
		SwingUtilities.invokeLater(() -> {
			currentPanel++;
			addPanel();
		});
	}

	/**
	 * Swaps the center panel for the one matching currentPanel: each case removes index 1, and its
	 * step method inserts the new panel at that index.
	 */
	public void addPanel() {

		switch(currentPanel) {
		case 0:
			container.remove(container.getComponent(1));
			welcomePanel();
			break;	
			
		case 1:
			container.remove(container.getComponent(1));
		
			dbPlatformPanel();
			break;

		case 2:
			container.remove(container.getComponent(1));		
			dbOptionPanel();
			break;
			
		case 3:	
			container.remove(container.getComponent(1));
			otherSettingsPanel();
			break;
		// Both checks run again before the review is built; if either fails, currentPanel moves to
		// the step that failed and that panel is shown instead.
		case 4:

			container.remove(container.getComponent(1));
			if(!validatesDatabaseSettings()) {
				currentPanel = 2;
				dbOptionPanel();
				break;			
			} 

			if(!validatesOtherSettings()) {
				currentPanel = 3;
				otherSettingsPanel();
				break;			
			} 
	
			// Renaming Next to Execute sends the next click to the Execute branch of
			// actionPerformed.
			btnNext.setText("Execute");
			reviewPanel();
			break;

		case 5:
			container.remove(container.getComponent(1));
			waitPanel();
			break;
		case 6:
			container.remove(container.getComponent(1));
			finishPanel();
			break;
		}
		repaint();
		validate();
	}


	//step1
	public void welcomePanel() {
		// Back is hidden on the first step because there is nothing before it.
		container.add(createIntroPanel(), 1);		
		btnBack.setVisible(false);
		btnNext.setText("  Next ");
		repaint();
		container.validate();
	}
	
	//step1.2
	public void dbPlatformPanel() {		
		// Re-inserts the cached platform panel; Back becomes visible again after the welcome step
		// hid it.
		container.add(createDBPlatformPanel(), 1);					
		btnBack.setVisible(true);
		btnNext.setText("  Next ");
		repaint();
		container.validate();
		
	}
	//step2
	public void dbOptionPanel() {
				
		// Shows the connection step for the selected platform. Port and user are overwritten with
		// that platform's defaults on every visit, for example rbtnMySql sets 3306 and root, so
		// earlier edits to them are replaced; only rbtnOracle shows the database-name field.
		if(configured) {
			database = "<html><font face=\"Tahoma\">Database connection parameters for<br>";
		}
		
		btnNext.setText("  Next ");
		btnBack.setVisible(true);			
		container.add(createOptionsPanel(), 1);
	
		if(rbtnOracle.isSelected()) {	
			lblDBOption.setText (database + " Oracle");	
			lblDBName.setVisible(true);
			txtDBName.setVisible(true);
			txtPort.setText("1521");
			txtUser.setText("SYSTEM");
		} else {

			if(rbtnMySql.isSelected()) {
				lblDBOption.setText (database + " MySQL");
				txtPort.setText("3306");
				txtUser.setText("root");
			}

			if(rbtnMsSql.isSelected()) {
				lblDBOption.setText (database + " Microsoft SQL Server");
				txtPort.setText("1433");
				txtUser.setText("SA");	
			}
			// Built-in sets only the port and leaves the user field as loaded.
			if(rbtnDefault.isSelected()) {
				lblDBOption.setText (database + " Built in (IBM Cloudscape/Apache Derby)");
				txtPort.setText("1527");
			}
			if(rbtnPostgre.isSelected()) {
				lblDBOption.setText (database + "POSTGRE");
				txtPort.setText("5432");
				txtUser.setText("postgres");
			}
			lblDBName.setVisible(false);
			txtDBName.setVisible(false);
		}

		repaint();
		container.validate();				
		
	}

	//step3
	public void otherSettingsPanel() {
		container.add(createOtherSettingsPanel(), 1);									
		btnNext.setText("  Next ");
		btnBack.setVisible(true);
		repaint();
		container.validate();	

	}

	// step 4  - review the Settings
	public void reviewPanel() {			
		// Rebuilds the review on every visit, so it reflects the latest field values.
		createReview();

		container.add(reviewPanel, 1);	
		// The other-settings step grayed this menu item; whitening it leaves no menu step marked
		// as current while the review shows.
		btnOtherSettings.setForeground(Color.WHITE);
		repaint();
		container.validate();

	}

	public void createReview() {
		createReviewPanel();

		// Fills the tree from the live field values: the selected platform, its connection details
		// unless built-in, then the server options, and finally expands every branch.
		if(rbtnDefault.isSelected()) {
			databaseSettingsNode.add(new DefaultMutableTreeNode("Database Selected : Derby"));
		}
		
		if(rbtnMySql.isSelected()) {
			databaseSettingsNode.add(new DefaultMutableTreeNode("Database Selected : MySQL"));
		}

		if(rbtnMsSql.isSelected()) {
			databaseSettingsNode.add(new DefaultMutableTreeNode("Database Selected : Microsoft SQL"));
		}

		if(rbtnOracle.isSelected()) {
			databaseSettingsNode.add(new DefaultMutableTreeNode("Database Selected : Oracle"));
		}
		
		if(rbtnPostgre.isSelected()) {
			databaseSettingsNode.add(new DefaultMutableTreeNode("Database Selected : POSTGRE"));
		}
				
		if(!rbtnDefault.isSelected()) {
			databaseSettingsNode.add(new DefaultMutableTreeNode("Host Name/IP Address :" + txtHost.getText()));
			databaseSettingsNode.add(new DefaultMutableTreeNode("Port : " + txtPort.getText()));
			databaseSettingsNode.add(new DefaultMutableTreeNode("User Name : " + txtUser.getText()));
			String password = "";

			// The password shows as one asterisk per character, so a 6-character password appears
			// as six asterisks.
			for(int i=0; i<txtPassword.getPassword().length; i++) {
				password = password + "*";
			}

			databaseSettingsNode.add(new DefaultMutableTreeNode("Password : " + password ));
			if(rbtnOracle.isSelected()) {
				databaseSettingsNode.add(new DefaultMutableTreeNode("Database Name : " + txtDBName.getText()));
			}
		}

		otherSettingsNode.add(new DefaultMutableTreeNode("Server Port : " + txtServerPort.getText()));
		otherSettingsNode.add(new DefaultMutableTreeNode("SMTP Relay Host : " + txtSMTPRelayHost.getText()));
		otherSettingsNode.add(new DefaultMutableTreeNode("SMTP From : " +txtSMTPFrom.getText()));
		String autoLogin;
		if(rbtnAutoLogInYes.isSelected()) {
			autoLogin = "Yes";
		} else {
			autoLogin = "No";
		}
		
		String alwaysShowHitList;
		if(rbtnAlwaysShowHitlistYes.isSelected()) {
			alwaysShowHitList = "On";
		} else {
			alwaysShowHitList = "Off";
		}	
		
		String fileLogging;
		if(rbtnEnableLoggingYes.isSelected()) {
			fileLogging = "Enabled";
		} else {
			fileLogging = "Disabled";
		}
		
		otherSettingsNode.add(new DefaultMutableTreeNode("Auto Log in : " + autoLogin));				
		otherSettingsNode.add(new DefaultMutableTreeNode("Always Show HitList: " + alwaysShowHitList));		
		otherSettingsNode.add(new DefaultMutableTreeNode("File Logging : " + fileLogging));		
		String uploadPath = txtUploadPath.getText();						
		otherSettingsNode.add(new DefaultMutableTreeNode("Upload Path selected : " + uploadPath));										
		// Expansion starts from the model root so both branches open with all their entries
		// visible.
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		
		expandAll(tree, new TreePath(root), true);
	}

	// validations

	public boolean validatesDatabaseSettings() {

		// Built-in needs no connection data and always passes. Otherwise the checks run in order,
		// and the first failure shows a warning and returns false, so the user sees one problem at
		// a time.
		if(!rbtnDefault.isSelected()) {

			if(txtHost.getText().equals("")) {

				String message = "Enter the Host Name";
				JOptionPane.showMessageDialog(this,message, "Warning", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if(txtPort.getText().equals("")) {
				String message = "Enter the Port number";
				JOptionPane.showMessageDialog(this,message, "Warning", JOptionPane.WARNING_MESSAGE);
				return false;
			}	

			// The port must parse as an int: 1521 passes, while 15a1 or a value with surrounding
			// spaces fails, and the field is then cleared.
			try {
				Integer.parseInt(txtPort.getText());
			} catch(NumberFormatException nfe) {
				String message = "Port number should be numeric";
				JOptionPane.showMessageDialog(this,message, "Warning", JOptionPane.WARNING_MESSAGE);
				txtPort.setText("");
				return false;
			}

			if(txtUser.getText().equals("")) {
				String message = "Enter the User Name";
				JOptionPane.showMessageDialog(this,message, "Warning", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if((new String(txtPassword.getPassword())).equals("")) {
				String message = "Enter the Password";
				JOptionPane.showMessageDialog(this,message, "Warning", JOptionPane.WARNING_MESSAGE);
				return false;
			}	

			// The database name is required only for rbtnOracle, the one platform whose name
			// setupServer takes from the form.
			if(rbtnOracle.isSelected()) {
				if(txtDBName.getText().equals("")) {
					String message = "Enter Oracle Database Name";
					JOptionPane.showMessageDialog(this,message, "Warning", JOptionPane.WARNING_MESSAGE);
					return false;
				}				
			}
		}		
		return true;
	}

	public boolean validatesOtherSettings() {
		// The checks run in order and stop at the first failure, each with its own warning; the
		// address checks come after the blank check, so they only see non-empty text.
		if(txtServerPort.getText().equals("")) {
			String message = "Enter the Server Port number";
			JOptionPane.showMessageDialog(this,message, "Warning", JOptionPane.WARNING_MESSAGE);
			return false;
		}

		try {
			Integer.parseInt(txtServerPort.getText());
		} catch(NumberFormatException nfe) {
			String message = "Server Port number should be numeric";
			JOptionPane.showMessageDialog(this,message, "Warning", JOptionPane.WARNING_MESSAGE);
			txtServerPort.setText("");
			return false;
		}


		if(txtSMTPRelayHost.getText().equals("")) {
			String message = "Enter the SMTP Relay  Host Name";
			JOptionPane.showMessageDialog(this,message, "Warning", JOptionPane.WARNING_MESSAGE);
			return false;
		}

		if(txtUploadPath.getText().equals("")) {
			String message = "Select the upload path";
			JOptionPane.showMessageDialog(this,message, "Warning", JOptionPane.WARNING_MESSAGE);
			return false;
		}

		if(txtSMTPFrom.getText().equals("")) {
			String message = "Enter the SMTP From Field";
			JOptionPane.showMessageDialog(this,message, "Warning", JOptionPane.WARNING_MESSAGE);
			return false;
		}

		if((txtSMTPFrom.getText().indexOf("@") == -1) ||(txtSMTPFrom.getText().indexOf(".") == -1) ) {
			invalidSMTP();
			return false;
		}

		if((txtSMTPFrom.getText().indexOf("@") == 0)) {
			invalidSMTP();
			return false;

		}

		if(txtSMTPFrom.getText().indexOf(".") == txtSMTPFrom.getText().length() -1) {
			invalidSMTP();
			return false;
		}

		if((txtSMTPFrom.getText().indexOf("@") +1) == txtSMTPFrom.getText().indexOf(".")  ) {
			invalidSMTP();
			return false;
		}

		return true;
	}	

	public void invalidSMTP() {
		// Shared failure path for the SMTP From checks: it warns and clears the field so the user
		// retypes it.
		String message = "Invalid SMTP";
		JOptionPane.showMessageDialog(this,message, "Warning", JOptionPane.WARNING_MESSAGE);
		txtSMTPFrom.setText("");
	}

	public void waitPanel() {	
		// Disables navigation and hides the menu, so no step change can start while setupServer
		// runs; finishPanel later re-enables only Cancel.
		container.add(waitingPanel, 1);
		settingsPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));				
		repaint();
		container.validate();
		btnNext.setEnabled(false);
		btnBack.setEnabled(false);
		btnCancel.setEnabled(false);
		btnDatabaseSettings.setVisible(false);
		btnOtherSettings.setVisible(false);
		btnDBOptions.setVisible(false);
		btnWelcome.setVisible(false);
	}

	public void finishPanel() {
		// Reads finishHead and finish, which setupServer sets before queuing this step, so both
		// are filled when it runs. Cancel is relabeled Finish, which actionPerformed handles by
		// exiting.
		settingsPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		lblFinishHead.setText(finishHead);
		lblFinish.setText(finish);
		container.add(endPanel,1);	
		btnCancel.setText(" Finish");
		btnCancel.setMnemonic('f');
		btnBack.setVisible(false);
		btnNext.setVisible(false);
		btnCancel.setEnabled(true);
		btnCancel.setVisible(true);
		btnDatabaseSettings.setVisible(false);
		btnWelcome.setVisible(false);
		btnDBOptions.setVisible(false);
		btnOtherSettings.setVisible(false);
		repaint();
		container.validate();
	}	

	public void run() {
		// Body of the worker thread started by Execute; any exception from setupServer is
		// discarded here.
		try {
			setupServer();
		} catch(Exception e) {}
	}
	
	public static void main(String[] args) {
		// Constructing the wizard builds and shows the frame.
		new SystemConfigurationWizard();
	}

	/**
	 * Paints the preloaded menu image at the top-left corner, behind the step buttons.
	 */
	class SettingsPanel extends JPanel {
		private Image img = null;		
		public SettingsPanel(Image i) {
			setBackground(Color.WHITE);
			img = i;
		}	
		public void paintComponent(Graphics g) {
			g.drawImage(img,0,0, this);
		}	
	}
}
