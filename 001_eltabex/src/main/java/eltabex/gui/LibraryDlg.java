/*
 * Dialog for copying objects between the application's open model and a separate library model,
 * one object category at a time. The library model is read from and written to an FDS file. A
 * static registry maps each object class to a retriever that finds that category's manager in any
 * PyroMod and may filter it. The category combo box picks the retriever, and every list load, cell
 * rendering, transfer and delete goes through the selected one. Transfers use Actions.doTransfer,
 * deletions run a task from Actions.getDeleteTask on the owning model's task manager, and saving
 * exports every registered category of the library at once. The library path, library model and
 * unsaved flag are shared state: each step that would replace the library, or hide the dialog,
 * first calls checkSaveNewLib, which can cancel it.
 */
package eltabex.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.particle.Particle;
import eltabex.domain.reaction.Reaction;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSParseResult;
import eltabex.util.ANameSorter;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.io.ExampleFileFilter;
import melvotra.util.FilteredCollection;
import melvotra.util.IObjectFilter;
import melvotra.util.IdentityHashSet;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * Utility component for organizing library objects.
 */
public class LibraryDlg extends guiDialog
{
   /**
    * Interface for retrieving pyro managers
    */
   public static interface IMgrRetriever<T extends IPyroObject>
   {
      /**
       * Text shown for the category in the combo box; it is also the key the categories are sorted
       * by.
       */
      String getDescription();

      /**
       * Returns this category's manager inside the given model; the dialog calls it with both the
       * application model and the library model, so an implementation must not assume either one.
       */
      IPyroManager<T> getManager( PyroMod mod );

      /**
       * Class of the category's objects; it is the registry key, and getObjects passes it to
       * FilteredCollection.
       */
      Class<T> getType();

      /**
       * May return null, in which case getObjects uses the sorted manager contents unfiltered.
       */
      IObjectFilter<T> getFilter();
   }

   /**
    * Abstract Manager retriever
    */
   public static abstract class
      AMgrRetriever<T extends IPyroObject>
      implements IMgrRetriever<T>
   {
      /**
       * Constructor
       *
       * @param desc description
       * @param type manager type
       */
      public AMgrRetriever( String desc, Class<T> type )
      {
         // Delegates with a null filter, the unfiltered case.
         this( desc, type, null );
      }

      /**
       * Constructor
       *
       * @param desc description
       * @param type manager type
       * @param filter filter
       */
      public AMgrRetriever( String desc, Class<T> type, IObjectFilter<T> filter )
      {
         d_desc = desc;
         d_filter = filter;
         d_type = type;
      }

      @Override
      public String getDescription() { return d_desc; }

      @Override
      public Class<T> getType() { return d_type; }

      @Override
      public IObjectFilter<T> getFilter() { return d_filter; }

      private final Class<T> d_type;

      private final String d_desc;

      private final IObjectFilter<T> d_filter;
   }

   /**
    * The application's open model, fetched once at construction; the left list, its deletes and
    * transfers into the model all use it.
    */
   private final PyroMod                             d_mediator;
   /**
    * The selected retriever decides the category that every list, renderer, delete and transfer
    * works on.
    */
   private final guiComboBox<IMgrRetriever>          d_libCB;
   private final JList          d_modelObjs;
   private final JList          d_libObjs;
   private final JButton d_loadFromLibBtn;
   private final JButton d_saveToLibBtn;
   private final JButton d_chooseLibBtn;
   private final JButton d_saveLibBtn;
   private final JButton d_newLibBtn;
   private final JButton d_deleteLibObjBtn;
   private final JButton d_deleteModelObjBtn;
   private final guiLabel                          d_libLbl;
   private guiFileChooser                       d_libChooser;
   /**
    * Path of the library file, empty until init runs; it changes only through setCurrentLibrary,
    * so the label, tooltip and last-directory preference stay in step with it.
    */
   private String                                d_currentLib = "";
   /**
    * Model holding the library's objects; load and create replace it whole rather than merging
    * into it.
    */
   private PyroMod                                 d_libModel = null;
   /**
    * True when the library holds changes not yet exported; checkSaveNewLib prompts on it before
    * the library is replaced or the dialog is hidden.
    */
   private boolean                                  d_libUnsaved = false;

   /**
    * Registry of categories keyed by object class, filled once by the static block; its values
    * become the combo items, and saveLibrary walks all of them.
    */
   private static final Map<Class<? extends IPyroObject>, IMgrRetriever> s_retrievers = new HashMap<Class<? extends IPyroObject>, IMgrRetriever>();

   /**
    * Registers nine categories; each anonymous subclass only supplies the accessor for that
    * category's manager on PyroMod.
    */
   static
   {
      registerRetriever(
         new AMgrRetriever<Material>( Intl.__("Materials"), Material.class )
         {
            @Override
            public IPyroManager getManager( PyroMod mod )
            {
               return mod.getMaterialMgr();
            }
         }
         );

      // Surfaces are tested on isPredefined through this filter, which getObjects applies via
      // FilteredCollection to both lists and to saving; no other category gets a filter.
      IObjectFilter<Surface> filter =
         new IObjectFilter<Surface>()
         {
            @Override
            public boolean shouldFilter( Surface obj ) { return obj.isPredefined(); }
         };

      registerRetriever(
         new AMgrRetriever<Surface>( Intl.__("Surfaces"), Surface.class, filter )
         {
            @Override
            public IPyroManager getManager( PyroMod mod )
            {
               return mod.getSurfaceMgr();
            }
         }
         );

      registerRetriever(
         new AMgrRetriever<Reaction>( Intl.__("Gas-phase Reactions"), Reaction.class )
         {
            @Override
            public IPyroManager getManager( PyroMod mod )
            {
               return mod.getReactions();
            }
         }
         );

      registerRetriever(
         new AMgrRetriever<SmokeLinkModel>( Intl.__("Smoke Detector Models" ), SmokeLinkModel.class )
         {
            @Override
            public IPyroManager getManager( PyroMod mod )
            {
               return mod.getSmokeLinkModels();
            }
         }
         );

      registerRetriever(
         new AMgrRetriever<HeatLinkModel>( Intl.__("Heat Detector Models"), HeatLinkModel.class )
         {
            @Override
            public IPyroManager getManager( PyroMod mod )
            {
               return mod.getHeatLinkModels();
            }
         }
         );

      registerRetriever(
         new AMgrRetriever<SprinklerLinkModel>( Intl.__("Sprinkler Link Models"), SprinklerLinkModel.class )
         {
            @Override
            public IPyroManager getManager( PyroMod mod )
            {
               return mod.getSprinklerLinkModels();
            }
         }
         );

      registerRetriever(
         new AMgrRetriever<SprayModel>( Intl.__("Spray Models"), SprayModel.class )
         {
            @Override
            public IPyroManager getManager( PyroMod mod )
            {
               return mod.getSprayModels();
            }
         }
         );


      registerRetriever(
         new AMgrRetriever<Particle>( Intl.__("Particles"), Particle.class )
         {
            @Override
            public IPyroManager getManager( PyroMod mod )
            {
               return mod.getPartList();
            }
         }
         );

      registerRetriever(
         new AMgrRetriever<ExSpec>( Intl.__("Extra Species"), ExSpec.class )
         {
            @Override
            public IPyroManager getManager( PyroMod mod )
            {
               return mod.getExSpecList();
            }
         }

         );
   }

   /**
    * Keyed by getType, so registering a second retriever for the same class silently replaces the
    * first.
    */
   private static <T extends IPyroObject> void registerRetriever( IMgrRetriever<T> retr )
   {
      s_retrievers.put( retr.getType(), retr );
   }

   /**
    * Constructor
    *
    * @param app parent frame
    * @param type object type of the initially selected category, or null
    */
   public LibraryDlg( JFrame app, Class<? extends IPyroObject> type )
   {
      super( app, Intl.__("EltaBex Libraries"), 16 );

      d_mediator = EltaBex.getApp().getMediator();

      // Removes every window listener the base dialog installed, so closing the window triggers
      // only what CloseListener does.
      WindowListener[] wl = getWindowListeners();

      for ( int idx = 0; idx < wl.length; idx++ )
         removeWindowListener( wl[idx] );

      addWindowListener( new CloseListener() );

      // A category change reloads both lists through this item listener.
      d_libCB = new guiComboBox<IMgrRetriever>();
      d_libCB.setRenderer( new RetrieverRenderer() );
      d_libCB.addItemListener( new ItemListener()
         {
            @Override
            public void itemStateChanged( ItemEvent ie )
            {
               updateLibSelection();
            }
         }
                    );

      // The accept-all filter stays available beside the fds filter, so libraries with other
      // extensions can still be chosen.
      d_libChooser = new guiFileChooser();
      d_libChooser.setAcceptAllFileFilterUsed( true );
      d_libChooser.addChoosableFileFilter(
         new ExampleFileFilter( "fds", "Database File" ) );

      // Both lists start with empty models; loadList later replaces them through setListData.
      d_modelObjs = new JList( new DefaultListModel() );
      d_libObjs = new JList( new DefaultListModel() );
      JScrollPane modelScroll = new JScrollPane( d_modelObjs );
      JScrollPane libScroll = new JScrollPane( d_libObjs );

      modelScroll.setVerticalScrollBarPolicy(
         JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );

      libScroll.setVerticalScrollBarPolicy(
         JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );

      modelScroll.getViewport().setScrollMode( JViewport.BACKINGSTORE_SCROLL_MODE );
      libScroll.getViewport().setScrollMode( JViewport.BACKINGSTORE_SCROLL_MODE );

      // Both lists share one preferred size so the model and library columns line up.
      Dimension listSz = new Dimension( 170, 200 );

      libScroll.setPreferredSize( listSz );
      modelScroll.setPreferredSize( listSz );

      d_loadFromLibBtn = new JButton( "<--" );
      d_saveToLibBtn = new JButton( "-->" );
      d_chooseLibBtn = new JButton( Intl.__("Load Library...") );
      d_saveLibBtn = new JButton( Intl.__("Save Current Library...") );
      d_newLibBtn = new JButton( Intl.__("Create New Library") );
      d_deleteModelObjBtn = new JButton( Intl.__("Delete Selected Objects...") );
      d_deleteLibObjBtn = new JButton( Intl.__("Delete Selected Objects..." ) );

      d_chooseLibBtn.addActionListener( new LoadLibraryAction() );
      d_saveToLibBtn.addActionListener( new SaveToLibraryAction() );
      d_loadFromLibBtn.addActionListener( new LoadFromLibraryAction() );
      d_saveLibBtn.addActionListener( new SaveLibraryAction() );
      d_newLibBtn.addActionListener( new CreateLibraryAction() );

      guiLabel modelLbl = new guiLabel( Intl.__("Current Model") );
      d_libLbl = new guiLabel( Intl.__("Library - \"untitled\"") );

      // The library label gets the list width, so a long library file name does not widen the
      // library column.
      Dimension libLblSz = d_libLbl.getPreferredSize();
      libLblSz.width = listSz.width;

      d_libLbl.setPreferredSize( libLblSz );

      int lcol = 0;
      int itop = 0;

      guiPanel libPane = new guiPanel( new GridBagLayout() );

      GridBagUtil.add(
         libPane, d_libLbl, lcol, itop++, 1, 1, 0, 12, 6, 12,
         GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST );

      GridBagUtil.add(
         libPane, libScroll, lcol, itop++, 1, 1, 0, 12, 6, 12,
         GridBagConstraints.BOTH, 1, 1, GridBagConstraints.WEST );

      GridBagUtil.add(
         libPane, d_newLibBtn, lcol, itop++, 1, 1, 0, 12, 6, 12,
         GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST );

      GridBagUtil.add(
         libPane, d_chooseLibBtn, lcol, itop++, 1, 1, 0, 12, 6, 12,
         GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST );

      GridBagUtil.add(
         libPane, d_saveLibBtn, lcol, itop++, 1, 1, 0, 12, 6, 12,
         GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST );

      GridBagUtil.add(
         libPane, d_deleteLibObjBtn, lcol, itop++, 1, 1, 0, 12, 6, 12,
         GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST );

      int mcol = 0;
      int mtop = 0;

      guiPanel modelPane = new guiPanel( new GridBagLayout() );

      GridBagUtil.add(
         modelPane, modelLbl, mcol, mtop++, 1, 1, 0, 12, 6, 12,
         GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST );

      GridBagUtil.add(
         modelPane, modelScroll, mcol, mtop++, 1, 1, 0, 12, 6, 12,
         GridBagConstraints.BOTH, 1, 1, GridBagConstraints.WEST );

      GridBagUtil.add(
         modelPane, d_deleteModelObjBtn, mcol, mtop++, 1, 1, 0, 12, 6, 12,
         GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST );

      // The arrow buttons sit between the two panes: <-- copies library objects into the model,
      // and --> copies model objects into the library.
      JPanel xferPane = new JPanel( new GridLayout( 2, 1, 0, 6 ) );
      xferPane.add( d_loadFromLibBtn );
      xferPane.add( d_saveToLibBtn );

      int col = 0;

      guiPanel listPane = new guiPanel( new GridBagLayout() );

      // Columns 0, 1 and 2 hold the model pane, the transfer buttons and the library pane.
      GridBagUtil.add(
         listPane,
         modelPane,
         0, 1, 1, 4, 0, 0, 6, 0, GridBagConstraints.VERTICAL, 0, 1,
         GridBagConstraints.WEST );

      GridBagUtil.add(
         listPane,
         xferPane,
         1, 1, 1, 4, 0, 0, 6, 0, GridBagConstraints.NONE, 0, 0,
         GridBagConstraints.WEST );

      GridBagUtil.add(
         listPane,
         libPane,
         2, 1, 1, 4, 0, 0, 6, 0, GridBagConstraints.VERTICAL, 0, 1,
         GridBagConstraints.WEST );

      guiPanel dlgPane = getDialogPane();
      dlgPane.setLayout( new GridBagLayout() );

      GridBagUtil.add(
         dlgPane,
         new guiLabel( Intl.__("Category:") ),
         0, 0, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE, 0, 0,
         GridBagConstraints.WEST );

      GridBagUtil.add(
         dlgPane,
         d_libCB,
         1, 0, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0, 0,
         GridBagConstraints.WEST );

      GridBagUtil.add(
         dlgPane,
         new JSeparator( SwingConstants.HORIZONTAL ),
         0, 1, 10, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 1, 0,
         GridBagConstraints.WEST );

      GridBagUtil.add(
         dlgPane,
         listPane,
         0, 2, 10, 1, 0, 0, 6, 6,
         GridBagConstraints.BOTH, 1, 1, GridBagConstraints.WEST );

      // Shared by both lists: any selection change re-evaluates which buttons are enabled.
      ListSelectionListener lsl = new ListSelectionListener()
      {
         @Override
         public void valueChanged( ListSelectionEvent lse )
         {
            updateActions();
         }
      };

      d_modelObjs.addListSelectionListener( lsl );
      d_libObjs.addListSelectionListener( lsl );

      // Each delete action is both the button listener and the Delete-key handler of its own list.
      DeleteModelObjectsAction dmoa = new DeleteModelObjectsAction();
      DeleteLibraryObjectsAction dloa = new DeleteLibraryObjectsAction();

      d_modelObjs.addKeyListener( dmoa );
      d_libObjs.addKeyListener( dloa );

      d_deleteLibObjBtn.addActionListener( dloa );
      d_deleteModelObjBtn.addActionListener( dmoa );

      // One renderer serves both lists; it picks the model by comparing the rendered list with
      // d_modelObjs.
      ManagerRenderer mgrRenderer = new ManagerRenderer();

      d_modelObjs.setCellRenderer( mgrRenderer );
      d_libObjs.setCellRenderer( mgrRenderer );

      // Nothing is selected yet, so every selection-dependent button starts disabled until
      // updateActions runs.
      d_saveToLibBtn.setEnabled( false );
      d_loadFromLibBtn.setEnabled( false );
      d_deleteModelObjBtn.setEnabled( false );
      d_deleteLibObjBtn.setEnabled( false );

      // Loads the library before the combo is filled, so d_libModel is already set when the first
      // category selection loads the library list.
      init();

      ANameSorter<IMgrRetriever> sorter = new ANameSorter<IMgrRetriever>()
         {
            @Override
            protected String getName( IMgrRetriever el )
            {
               return el.getDescription();
            }
         };

      // Categories are listed sorted by their description.
      Collection<IMgrRetriever> retrievers =
         (Collection<IMgrRetriever>) theUtil.sort(
            sorter, s_retrievers.values() );

      d_libCB.setItems( retrievers );

      // An explicit type preselects its category; otherwise the first category in sorted order is
      // shown.
      if ( type != null )
         d_libCB.setSelectedItem( s_retrievers.get( type ) );
      else
         d_libCB.setSelectedIndex( 0 );

      // Loads both lists explicitly, so they are filled even if the selection above raised no item
      // event.
      updateLibSelection();
   }

   /**
    * Reloads both lists for the current category; runs on every category change and at the end of
    * construction.
    */
   private void updateLibSelection()
   {
      loadList( d_mediator, d_modelObjs );
      loadList( d_libModel, d_libObjs );
   }

   /**
    * Casts the selected retriever so its manager can be used untyped; the same retriever serves
    * either model.
    */
   @SuppressWarnings("unchecked")
   private IPyroManager getManager( PyroMod model )
   {
      return ((IMgrRetriever<IPyroObject>)d_libCB.getSelectedItem()).getManager( model );
   }

   private IObjectFilter<? extends IPyroObject> getFilter()
   {
      return ((IMgrRetriever<?>)d_libCB.getSelectedItem()).getFilter();
   }

   /**
    * Library selection enables loading into the model and library deletion; model selection
    * enables saving to the library and model deletion. Example: one library object selected and
    * nothing in the model enables only <-- and the library's delete button.
    */
   private void updateActions()
   {
      boolean appSel = !d_modelObjs.isSelectionEmpty();
      boolean mSel = !d_libObjs.isSelectionEmpty();

      d_deleteLibObjBtn.setEnabled( mSel );
      d_loadFromLibBtn.setEnabled( mSel );

      d_deleteModelObjBtn.setEnabled( appSel );
      d_saveToLibBtn.setEnabled( appSel );
   }

   /**
    * Show/Hide
    * @param visible true to show, false otherwise
    */
   @Override
   public void setVisible( boolean visible )
   {
      // Hiding is vetoed, leaving the dialog open, when the user cancels the save prompt or the
      // save fails.
      if ( !visible )
      {
         if ( !checkSaveNewLib() )
            return;

         // Remembers the library path so the next init tries it first.
         PyroPrefs.set( PyroPrefs.PREF_LASTLIBRARY, d_currentLib );
      }

      super.setVisible( visible );
   }

   /**
    * Tries the remembered library, then the default library if it differs, and stops at the first
    * that parses, without showing parse warnings. Example: the preference names a path that no
    * longer reads, so the default path is tried next; if that also fails, an empty untitled
    * library is created.
    */
   private boolean init()
   {
      String preflib = PyroPrefs.getString( PyroPrefs.PREF_LASTLIBRARY );
      List<String> libs = new ArrayList<String>();
      libs.add( preflib );

      if ( !preflib.equals( PyroPrefs.PREF_LASTLIBRARY.defVal ) )
         libs.add( PyroPrefs.PREF_LASTLIBRARY.defVal );

      for ( String lib : libs )
      {
         if ( loadLibraryModelFromFile( lib, false ) )
         {
            setCurrentLibrary( lib );
              return true;
         }
      }

      // d_libUnsaved is still false here, so createLibrary does not prompt; its unsaved mark is
      // then cleared so an untouched empty library does not prompt on close.
      createLibrary();  d_libUnsaved = false;  return true;
   }

   /**
    * Besides storing the path, records the file's directory as the last FDS database directory and
    * shows only the file name on the label, with the absolute path as tooltip.
    */
   private void setCurrentLibrary( String currentLibrary )
   {
      d_currentLib = currentLibrary;
      File file = new File( d_currentLib );
      EltaBex.getApp().setLastDir( PyroPrefs.LastFDSDatabaseDirProp.key, file );

      String uilibname = String.format( Intl.__("Library: ...%s"), file.getName() );
      String tip = String.format( Intl.__("Library: %s"), file.getAbsolutePath() );

      d_libLbl.setText( uilibname );
      d_libLbl.setToolTipText( tip );
   }

   /** Create a new library */
   public void createLibrary()
   {
      // Returns early, keeping the current library, when the user cancels or the save fails.
      if ( !checkSaveNewLib() ) return;
      d_libModel = new PyroMod();  d_libUnsaved = true;
      // The untitled name is relative, so the absolute path in its tooltip resolves against the
      // working directory.
      setCurrentLibrary("untitled.fds");
   }

   /**
    * Returns true when the library may be replaced: nothing is unsaved, the user chose No, or the
    * save succeeded. Cancel, closing the prompt, or a failed or cancelled save returns false.
    */
   private boolean checkSaveNewLib()
   {
      if ( d_libUnsaved )
      {
         String desc = Intl.__("The current library has not been saved.  Would you like to do so now?");
         String title = Intl.__("Save New Library") + "?";

         int r = JOptionPane.showConfirmDialog( this, desc, title, JOptionPane.YES_NO_CANCEL_OPTION );

         if ( r == JOptionPane.YES_OPTION )
         {
            if ( !saveLibrary() ) return false;
         }
         else if ( r == JOptionPane.CANCEL_OPTION ||
                   r == JOptionPane.CLOSED_OPTION ) return false;
      }
      return true;
   }

   /**
    * Prompts to save first, then opens the chooser at the current library file if it exists, or
    * else at the last database directory.
    */
   private boolean loadLibraryModel()
   {
      if ( !checkSaveNewLib() ) return false;

      File currentLib = new File(d_currentLib);

      if ( currentLib.isFile() )
         d_libChooser.setSelectedFile( currentLib );
      else
         d_libChooser.setCurrentDirectory(
            EltaBex.getApp().getLastDir(PyroPrefs.LastFDSDatabaseDirProp.key));

      if ( d_libChooser.showOpenDialog( this ) != guiFileChooser.APPROVE_OPTION )
         return false;

      File f = d_libChooser.getSelectedFile();

      // Only a successful read switches the current path; on failure the previous library model
      // stays, because loadLibraryModelFromFile assigns it only after parsing.
      if ( loadLibraryModelFromFile( f.getAbsolutePath(), true ) )
      {
         setCurrentLibrary( f.getAbsolutePath() );
         return true;
      }

      String title = String.format(Intl.__("The file \"%s\" could not be read."), f.getAbsolutePath());
      JOptionPane.showMessageDialog( this, title );

      return false;
   }

   /**
    * Load model from a file
    *
    * @param file Filepath
    * @param warn true to show parse warnings, false otherwise
    * @return true if the file was read, false otherwise
    */
   public boolean loadLibraryModelFromFile( String file, boolean warn )
   {
      // Records the directory even when the read then fails.
      EltaBex.getApp().setLastDir(PyroPrefs.LastFDSDatabaseDirProp.key, new File(file));

      try
      {
         // Parses into a fresh model and swaps it in only after parsing finishes, so any exception
         // leaves d_libModel and the unsaved flag untouched and returns false.
         PyroMod libModel = new PyroMod();

         FDSParseResult result = FDS.newParser( file ).parseFile( file, libModel );

         // Warnings are shown only for files the user picked, not during init.
         if ( warn ) result.warningReport.showWarnings( this, false );

         d_libModel = libModel;
         d_libUnsaved = false;
      }
      catch ( Exception ex ) { return false; }

      return true;
   }

   /** Save Library */
   public boolean saveLibrary()
   {
      // Collects the objects of every registered category, filtered the same way as the lists, so
      // saving writes the whole library whatever category is shown.
      Collection<IPyroObject> coll = new ArrayList<IPyroObject>();
      for ( IMgrRetriever r : s_retrievers.values() )
         coll.addAll( getObjects( d_libModel, r ) );

      // A null result means nothing was written, and the path and unsaved flag are left as they
      // were; on success the path becomes whatever file the export wrote.
      File output = Actions.exportToFile(
         this, new File(d_currentLib), d_libModel, coll,
         PyroPrefs.LastFDSDatabaseDirProp.key );

      if ( output != null )
      {
         setCurrentLibrary( output.getAbsolutePath() );
         d_libUnsaved = false;
         return true;
      }

      return false;
   }

   /**
    * Deletes the selected objects of the given list from the given model through its task manager.
    * Returns false when nothing is selected or Actions supplies no task; the library delete action
    * uses true to mark the library unsaved.
    */
   private boolean deleteObjs( JList list, PyroMod model )
   {
      Object[] objs = list.getSelectedValues();
      if ( objs.length == 0 ) return false;

      List<IPyroObject> objList = new ArrayList<IPyroObject>( objs.length );
      for ( int idx = 0; idx < objs.length; idx++ )
         objList.add( (IPyroObject)objs[idx] );

      Task cmd = Actions.getDeleteTask( model, objList );
      if ( cmd == null ) return false;

      model.getTaskManager().exec( cmd, Intl.__("Delete Objects") );

      if ( objs.length > 0 )
      {
         // After reloading, each selected object that the manager still holds is reselected, so
         // objects the delete left in place stay highlighted.
         loadList( model, list );
         preserveSelection( objList, list, getManager( model ) );
      }

      return true;
   }

   /**
    * Clears the selection, then selects each object of coll that the manager still has, locating
    * it in the list by identity.
    */
   private void preserveSelection(
      Collection<? extends IPyroObject> coll, JList list,
      IPyroManager manager )
   {
      List<Integer> indices = new ArrayList<Integer>();
      list.clearSelection();

      for ( IPyroObject o : coll )
      {
         // Objects no longer in the manager are skipped.
         if ( manager.getExisting( o ) == null ) continue;
         int index = indexOf( list, o );
         indices.add( index );
      }

      int[] pIndices = theUtil.toIntArray( indices );
      list.setSelectedIndices( pIndices );
   }

   /**
    * Linear search by reference, not equals, matching the identity sets used for transfers.
    */
   private int indexOf( JList list, IPyroObject o )
   {
      int count = list.getModel().getSize();
      for ( int idx = 0; idx < count; idx++ )
         if ( list.getModel().getElementAt(idx) == o ) return idx;
      return -1;
   }

   /**
    * Returns the manager's objects in name order, wrapped in a FilteredCollection of the
    * retriever's type when the retriever has a filter.
    */
   private static Collection<IPyroObject> getObjects(
      PyroMod mediator, IMgrRetriever r )
   {
      IPyroManager manager = r.getManager( mediator );
      IObjectFilter filter = r.getFilter();

      return ( filter != null )?
         new FilteredCollection(
            manager.sortByName(), r.getType(), filter ) :
         manager.sortByName();
   }

   /**
    * Replaces the list's model with the selected category's objects from model, which drops the
    * previous selection; callers that need one reselect afterwards.
    */
   private void loadList( PyroMod model, JList list )
   {
      list.setListData(
         getObjects(
            model,(IMgrRetriever<IPyroObject>) d_libCB.getSelectedItem()).toArray() );
   }

   /**
    * Identity-based snapshot of the list, so distinct objects that compare equal are still kept
    * apart.
    */
   private Set<? extends IPyroObject> getListContents( JList list )
   {
      Set<IPyroObject> ret = new IdentityHashSet<IPyroObject>();
      ListModel model = list.getModel();
      for ( int idx = 0; idx < model.getSize(); idx++ )
        ret.add( (IPyroObject)model.getElementAt( idx ) );

      return ret;
   }

   /**
    * Copy selection
    *
    * @param from source list
    * @param to destination list
    * @param modFrom model for source list
    * @param modTo model for destination list
    * @return true if copy was sucesful, false otherwise
    */
   public boolean copyListSelection(
      JList from, JList to, PyroMod modFrom, PyroMod modTo )
   {
      // Snapshot of the destination before the transfer, used afterwards to find what was added.
      Set<? extends IPyroObject> contents = getListContents( to );
      Object[] selected = from.getSelectedValues();
      Set<IPyroObject> objs = new IdentityHashSet(
         Arrays.asList( selected ) );

      // An empty selection counts as success without touching either model.
      if ( objs.isEmpty() ) return true;

      // When the transfer is refused nothing is reloaded, and false tells SaveToLibraryAction not
      // to mark the library unsaved.
      if ( !Actions.doTransfer( modFrom, modTo, objs ) )
         return false;

      loadList( modTo, to );

      // Only newly appearing objects stay in the difference, and they become the selection.
      // Example: the destination held A and B, the transfer adds C, so finalContents is {C} and
      // only C is selected.
      Set<? extends IPyroObject> finalContents = getListContents( to );
      finalContents.removeAll( contents );

      preserveSelection( finalContents, to, getManager( modTo ) );
      return true;
   }

   /**
    * Combo renderer that shows the retriever's description rather than its toString.
    */
   private class RetrieverRenderer extends DefaultListCellRenderer
   {
      @Override
      public Component getListCellRendererComponent(
         JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
      {
         super.getListCellRendererComponent(
            list, value, index, isSelected, cellHasFocus );

         setText( ((IMgrRetriever)value).getDescription() );
         return this;
      }
   }

   /**
    * Text comes from the selected category's manager in the model that owns the rendered list.
    */
   private class ManagerRenderer extends DefaultListCellRenderer
   {
      @Override
      public Component getListCellRendererComponent(
         JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
      {
         super.getListCellRendererComponent(
            list, value, index, isSelected, cellHasFocus );

         IPyroManager manager = (list == d_modelObjs)?
            getManager( d_mediator ) : getManager( d_libModel );

         setText( manager.describeObject( (IPyroObject)value ) );
         return this;
      }
   }

   /**
    * Sole window listener after construction; closing the window sets the inherited d_status to 8.
    */
   private class CloseListener extends WindowAdapter
   {
      @Override
      public void windowClosing( WindowEvent we )
      {
         d_status = 8;
      }
   }

   private class SaveLibraryAction implements ActionListener
   {
      @Override
      public void actionPerformed( ActionEvent ae )
      {
         saveLibrary();
      }
   }

   private class LoadFromLibraryAction implements ActionListener
   {
      @Override
      public void actionPerformed( ActionEvent ae )
      {
         // Copies library objects into the application model; the library itself is unchanged, so
         // the unsaved flag is not touched.
         copyListSelection( d_libObjs, d_modelObjs, d_libModel, d_mediator );
      }
   }

   private class SaveToLibraryAction implements ActionListener
   {
      @Override
      public void actionPerformed( ActionEvent ae )
      {
         // The library is marked unsaved whenever copyListSelection returns true, which includes
         // an empty selection.
         if ( copyListSelection( d_modelObjs, d_libObjs, d_mediator, d_libModel ) )
            d_libUnsaved = true;
      }
   }

   private class LoadLibraryAction implements ActionListener
   {
      @Override
      public void actionPerformed( ActionEvent ae )
      {
         // The library list is reloaded only when a new library was actually read.
         if ( loadLibraryModel() )
            loadList( d_libModel, d_libObjs );
      }
   }

   private class CreateLibraryAction implements ActionListener
   {
      @Override
      public void actionPerformed( ActionEvent ae )
      {
         // The list is reloaded even if createLibrary returned early, which simply redisplays the
         // current library.
         createLibrary();
         loadList( d_libModel, d_libObjs );
      }
   }

   private class DeleteModelObjectsAction extends KeyAdapter implements ActionListener
   {
      @Override
      public void actionPerformed( ActionEvent ae )
      {
         deleteObjs( d_modelObjs, d_mediator );
      }

      @Override
      public void keyReleased( KeyEvent ke )
      {
         // Other keys go on to the KeyAdapter default.
         if ( ke.getKeyCode() == KeyEvent.VK_DELETE )
            deleteObjs( d_modelObjs, d_mediator );
         else
            super.keyReleased( ke );
      }
   }

   private class DeleteLibraryObjectsAction extends KeyAdapter implements ActionListener
   {
      @Override
      public void actionPerformed( ActionEvent ae )
      {
         deleteSurfs();
      }

      @Override
      public void keyReleased( KeyEvent ke )
      {
         if ( ke.getKeyCode() == KeyEvent.VK_DELETE )
            deleteSurfs();
         else
            super.keyReleased( ke );
      }

      /**
       * Deletes the library list's selection in whatever category is shown; a successful delete
       * marks the library unsaved.
       */
      private void deleteSurfs()
      {
         if ( deleteObjs( d_libObjs, d_libModel ) ) d_libUnsaved = true;
      }
   }
}
