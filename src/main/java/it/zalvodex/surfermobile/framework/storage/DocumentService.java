/*
 * Manages the local SQLite database through a single OrmLite helper instance. It creates or
 * rebuilds eleven tables and offers save, clear and query methods for the login, for document type
 * descriptors with their metadata descriptors, and for data lists. Saving document types wipes
 * metadata and types first, then inserts each type followed by a batch of its metadata rows
 * pointing back to it. Reads build OrmLite QueryBuilders that inner-join type, metadata and
 * permission tables, binding SelectArg values after the joins are set. The data methods catch
 * SQLException, log it and report failure as false or null instead of throwing, and private
 * getters cache the DAOs in fields.
 */
package it.zalvodex.surfermobile.framework.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import it.zalvodex.surfermobile.model.Archive;
import it.zalvodex.surfermobile.model.DataList;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.DcmtTypePermissions;
import it.zalvodex.surfermobile.model.Login;
import it.zalvodex.surfermobile.model.MetadataFormatDescriptor;
import it.zalvodex.surfermobile.model.MetadataLightDescriptor;
import it.zalvodex.surfermobile.model.MetadataPermissions;
import it.zalvodex.surfermobile.model.Server;
import it.zalvodex.surfermobile.model.Tag;
import it.zalvodex.surfermobile.model.UserDefaults;
import it.zalvodex.surfermobile.ui.App;
import it.zalvodex.surfermobile.ui.SurferUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class DocumentService extends OrmLiteSqliteOpenHelper {
	/**
	 * Holds the one helper created by getInstance; every later call returns this object.
	 */
	private static DocumentService instance;
	
    // DAOs
    private Dao<Login, Integer> loginDao = null;
    /**
     * Each DAO field starts null and is filled on first use by its private getter at the end of
     * the class, then reused for later calls.
     */
    private Dao<DcmtTypeLightDescriptor, Integer> dcmtTypeLightDescriptorDao = null;
    private Dao<DcmtTypePermissions, Integer> dcmtTypePermissionsDao = null;
    private Dao<MetadataLightDescriptor, Integer> metadataLightDescriptorDao = null;
    private Dao<DataList, Integer> dataListDao = null;
    private Dao<MetadataPermissions, Integer> metadataPermissionsDao = null;
    
    
    /**
     * Context passed to the first getInstance call; later calls do not replace it, even with a
     * different context.
     */
    static Context appContext;
    
    /**
     * Opens the helper on the local database with its name and version.
     */
    private DocumentService(Context context) {
    	// database name and version
        super(context, "local.db", null, 6);
    }
    
    
    /**
     * Builds the helper only when none exists yet; afterwards the argument is ignored and the same
     * instance is returned.
     */
    public static DocumentService getInstance(Context context) {
		if (instance == null) {
			appContext = context;
			instance = new DocumentService(context);
		}
		return instance;
	}

    /**
     * This is called when the database is first created. It creates each table with TableUtils.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A failing createTable stops the remaining creates and is rethrown unchecked, since this
        // override cannot declare SQLException, so opening the database fails.
        try {
            Log.d(App.packageName, DocumentService.class.getName() + "onCreate");
            // Creo tutte le tabelle
            TableUtils.createTable(connectionSource, Server.class);
            TableUtils.createTable(connectionSource, Archive.class);
            TableUtils.createTable(connectionSource, UserDefaults.class);
            TableUtils.createTable(connectionSource, Login.class);
            TableUtils.createTable(connectionSource, DcmtTypePermissions.class);
            TableUtils.createTable(connectionSource, MetadataPermissions.class);
            TableUtils.createTable(connectionSource, MetadataLightDescriptor.class);
            TableUtils.createTable(connectionSource, DcmtTypeLightDescriptor.class);
            TableUtils.createTable(connectionSource, DataList.class);
            TableUtils.createTable(connectionSource, Tag.class);
            TableUtils.createTable(connectionSource, MetadataFormatDescriptor.class);
        } catch (SQLException e) {
            Log.e(App.packageName, DocumentService.class.getName() + "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * This is called when the database has a higher version number. From version 5 to 6 a column is added,
     * otherwise all tables are dropped and created again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    	try {
            Log.d(App.packageName,
                  DocumentService.class.getName() + "onUpgrade");
            // Only the exact step from 5 to 6 migrates in place and keeps stored rows; any other
            // pair, for example 4 to 6, takes the else branch and rebuilds every table empty.
            if (newVersion == 6 && oldVersion == 5)
            {
            	try
            	{
            		// Existing rows get templateTid 0; if the ALTER fails, for example because the
            		// column already exists, the error is only logged and the upgrade finishes
            		// without rethrowing.
            		getDcmtTypeLightDescriptorDao().executeRaw("ALTER TABLE `dcmttypelightdescriptor` ADD COLUMN templateTid INTEGER DEFAULT 0;");
            	}
            	catch (SQLException e)
            	{
            		Log.d(App.packageName,
                            DocumentService.class.getName() + "onUpgrade error " + e.getMessage());
            	}
            }
            else
            {
	        	// Each drop passes ignoreErrors as true, so an absent table does not abort the
	        	// rebuild; onCreate then creates the same eleven classes.
	        	TableUtils.dropTable(connectionSource, Server.class, true);
	        	TableUtils.dropTable(connectionSource, Archive.class, true);
	        	TableUtils.dropTable(connectionSource, UserDefaults.class, true);
	        	TableUtils.dropTable(connectionSource, Login.class, true);
	        	TableUtils.dropTable(connectionSource, DcmtTypePermissions.class, true);
	            TableUtils.dropTable(connectionSource, MetadataLightDescriptor.class, true);
	        	TableUtils.dropTable(connectionSource, DcmtTypeLightDescriptor.class, true);
	            TableUtils.dropTable(connectionSource, DataList.class, true);
	            TableUtils.dropTable(connectionSource, Tag.class, true);
	            TableUtils.dropTable(connectionSource, MetadataFormatDescriptor.class, true);
	            TableUtils.dropTable(connectionSource, MetadataPermissions.class, true);
	            // after we drop the old databases, we create the new ones
	            onCreate(database, connectionSource);
            }
        } catch (SQLException e) {
            Log.e(App.packageName,
                  DocumentService.class.getName()
                          + " Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        super.close();
    }

    //-----Login-----
    
    public boolean clearLogin() {
        boolean result;
        try {
            // A DeleteBuilder with no where clause removes every Login row.
            DeleteBuilder<Login, Integer> deleteBuilder = getLoginDao().deleteBuilder();
            deleteBuilder.delete();
            result = true;
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
            result = false;
        }
        return result;
    }
    
    public boolean saveLogin(final Login login) {
        boolean result;
        try {
            // Clearing first keeps the table to the one new Login that getLogin reads back; the
            // clear's result is ignored, so a failed clear still goes on to the insert.
            this.clearLogin();
            this.getDao(Login.class).create(login);
            result = true;
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
            result = false;
        }
        return result;
    }
    
    public Login getLogin() {
        Login result;
        try {
            QueryBuilder<Login, Integer> queryBuilder = getLoginDao().queryBuilder(); 
            // queryForFirst yields null on an empty table, the same value returned on a query
            // failure, so callers cannot tell the two apart.
            result = getLoginDao().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
            result = null;
        }
        return result;
    }
    
    //-----DcmtTypeLightDescriptor-----
    
    public boolean clearDcmtTypeLightDescriptors() {
        boolean result = false;
        try {
    		// Unfiltered delete of every type row; a failure leaves result false.
    		DeleteBuilder<DcmtTypeLightDescriptor, Integer> deleteBuilder = getDcmtTypeLightDescriptorDao().deleteBuilder();
    		deleteBuilder.delete();
    		result = true;
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
        }
        return result;
    }
    
    public boolean clearMetadataLightDescriptors() {
        boolean result = false;
        try {
    		// Unfiltered delete of every metadata row, used by saveDcmtTypes before the types
    		// themselves are removed.
    		DeleteBuilder<MetadataLightDescriptor, Integer> deleteBuilder = getMetadataLightDescriptorDao().deleteBuilder();
    		deleteBuilder.delete();
    		result = true;
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
        }
        return result;
    }
    
    public boolean saveDcmtTypes(List<DcmtTypeLightDescriptor> dcmtTypes) {
        boolean result = false;
        try {
        	SurferUtils.logPerformance("Step1 inizio a persistere i DcmtTypeLightDescriptor");
        	// Metadata rows are cleared before their parent types; the two results are ignored, so
        	// the inserts run even if a clear failed.
        	this.clearMetadataLightDescriptors();
        	this.clearDcmtTypeLightDescriptors();
    		// A null list throws NullPointerException here, which escapes because the outer
    		// handler catches only SQLException.
    		for (int i = 0; i< dcmtTypes.size(); i++)
    		{
    			final DcmtTypeLightDescriptor type = dcmtTypes.get(i);
    			// The type is inserted before its metadata so each metadata row can refer to a
    			// stored type through its back-reference.
    			this.getDao(DcmtTypeLightDescriptor.class).create(type);
    			try
				{
	    			// callBatchTasks runs all metadata inserts of one type as a single batch. Any
	    			// exception inside, including a null metadata collection, is only logged, so
	    			// the loop goes on to the next type and the method still returns true.
	    			getMetadataLightDescriptorDao().callBatchTasks(new Callable<Object>() {
	    			    @Override
	    			    public Object call() throws Exception {
	    	    			for (MetadataLightDescriptor metadata : type.metadataLightDescriptors)
	    	    			{
	    		    				// Sets the back-reference before create so the stored row
	    		    				// carries the link to its type that the queries below join on.
	    		    				metadata.dcmtTypeLightDescriptor = type;
	    	    					DocumentService.this.getMetadataLightDescriptorDao().create(metadata);
	    	    			}
	    			        return null;
	    			    }
	    			  });
			} catch (Exception e) {
				SurferUtils.logDebug("ERRORE: " + e.getMessage());
			}

    		}
    		SurferUtils.logPerformance("Step2 finisco di persistere i DcmtTypeLightDescriptor");
			result = true;
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
        }
		
        return result;
    }
    
    //DocumentTypes
	public List<DcmtTypeLightDescriptor> getViewableDcmtTypes () {
		List<DcmtTypeLightDescriptor> result = null;
        try {
        	// Mode 2: a type survives only if its permissions row has neither CAN_VIEW nor
        	// CAN_SEARCH equal to DENIED; for example, CAN_VIEW allowed with CAN_SEARCH DENIED
        	// excludes it.
        	result = queryDcmtTypes(2);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
	}
	
	public List<DcmtTypeLightDescriptor> getArchiveMetadataDcmtTypes () {
		List<DcmtTypeLightDescriptor> result = null;
        try {
        	// Mode 0: archivable types whose ARCHIVE_CONSTRAINT is not CONTENT_COMPULSORY.
        	result = queryDcmtTypes(0);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
	}
	
	public List<DcmtTypeLightDescriptor> getArchiveContentDcmtTypes () {
		List<DcmtTypeLightDescriptor> result = null;
        try {
        	// Mode 1: archivable types whose ARCHIVE_CONSTRAINT is not ONLY_METADATA.
        	result = queryDcmtTypes(1);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
	}
	
	//Returns archive/viewable doctypes based on passed mode: 0 metadata only, 1 with content, 2 view
	private List<DcmtTypeLightDescriptor> queryDcmtTypes (final int mode) {
        // Returns null on SQL failure; the three public wrappers pass that null through unchanged.
        List<DcmtTypeLightDescriptor> result = null;
        try {
        	//Permissions filter: CAN_ARCHIVE != DENIED for modes 0 and 1, CAN_VIEW and CAN_SEARCH != DENIED for mode 2
            QueryBuilder<DcmtTypePermissions, Integer> permissionExclusionQueryBuilder = getDcmtTypePermissionsDao().queryBuilder();
            // One SelectArg serves the first permission condition of whichever mode runs. Its
            // DENIED value is bound once after the branch, which works because a SelectArg is read
            // only when the query executes.
            SelectArg cannotHaveAccessSelectArg = new SelectArg();

            QueryBuilder<DcmtTypeLightDescriptor, Integer> dcmtTypeQueryBuilder = getDcmtTypeLightDescriptorDao().queryBuilder();
        	if (mode == 0)
        	{
                permissionExclusionQueryBuilder.where().ne(DcmtTypePermissions.CAN_ARCHIVE, cannotHaveAccessSelectArg);
                //Also we need to filter out permitted types based on archive constraints
                SelectArg typeConstraintCompulsorySelectArg = new SelectArg();
                dcmtTypeQueryBuilder.
                	where().ne(DcmtTypeLightDescriptor.ARCHIVE_CONSTRAINT, typeConstraintCompulsorySelectArg);
                // join is an inner join on the foreign relation between the two tables, so a type
                // without a matching permissions row that passes the filter is left out of the
                // result.
                dcmtTypeQueryBuilder.join(permissionExclusionQueryBuilder);
                typeConstraintCompulsorySelectArg.setValue(DcmtTypeLightDescriptor.ArchiveConstraints.CONTENT_COMPULSORY());
        	}
        	else if (mode == 1)
        	{
                permissionExclusionQueryBuilder.where().ne(DcmtTypePermissions.CAN_ARCHIVE, cannotHaveAccessSelectArg);
                //Also we need to filter out permitted types based on archive constraints
                SelectArg typeConstraintNothingSelectArg = new SelectArg();
                dcmtTypeQueryBuilder.
                	where().ne(DcmtTypeLightDescriptor.ARCHIVE_CONSTRAINT, typeConstraintNothingSelectArg);
                dcmtTypeQueryBuilder.join(permissionExclusionQueryBuilder);
                typeConstraintNothingSelectArg.setValue(DcmtTypeLightDescriptor.ArchiveConstraints.ONLY_METADATA());
        	}
        	else if (mode == 2)
        	{
	            //Both permission checks are combined with AND
                SelectArg cannotSeeSelectArg = new SelectArg();
                // The two permission conditions combine with AND, and mode 2 adds no
                // archive-constraint filter on the types themselves.
                permissionExclusionQueryBuilder.where().
                	ne(DcmtTypePermissions.CAN_VIEW, cannotHaveAccessSelectArg).
                	and().
                	ne(DcmtTypePermissions.CAN_SEARCH, cannotSeeSelectArg);    
                	
                cannotSeeSelectArg.setValue(DcmtTypePermissions.AccessLevels.DENIED());
                    
                // Join DcmtType permissions with DcmtType names
                dcmtTypeQueryBuilder.join(permissionExclusionQueryBuilder);
        	}
        	// For a mode other than 0, 1 or 2 no filter or join was added, so every type row is
        	// returned and this binding has no effect.
        	cannotHaveAccessSelectArg.setValue(DcmtTypePermissions.AccessLevels.DENIED());
        	
            // Select only the listed columns, ordered by sequence
            dcmtTypeQueryBuilder.orderBy(DcmtTypeLightDescriptor.SEQUENCE, true);
            // Only these five columns are read, so other fields of the returned descriptors keep
            // their default values.
            dcmtTypeQueryBuilder.selectColumns(DcmtTypeLightDescriptor.DCMT_TYPE_NAME_LOCALIZED, DcmtTypeLightDescriptor.SEQUENCE, DcmtTypeLightDescriptor.IS_VIEW, 
            		DcmtTypeLightDescriptor.TID, DcmtTypeLightDescriptor.DCMT_TYPE_DESCRIPTION);
            result = dcmtTypeQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
	}
	
	//-----DataList-----

	public boolean clearDataLists() {
        boolean result = false;
        try {
            DeleteBuilder<DataList, Integer> deleteBuilder = getDataListDao().deleteBuilder();
            deleteBuilder.delete();
            result = true;
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
        }
        return result;
    }
    
    public boolean saveDataLists(final List<DataList> dataLists) {
        boolean result;
        try {
        	SurferUtils.logPerformance("Step3 inizio a persistere i datalist");
            // Existing lists are wiped first and the inserts are not batched, so a failed create
            // stops the loop, keeps the lists inserted so far and returns false.
            this.clearDataLists();
            for (DataList dataList : dataLists) {
                getDataListDao().create(dataList);
            }
        	SurferUtils.logPerformance("Step4 finisco di persistere i datalist");
            result = true;
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
            result = false;
        }
        return result;
    }
	
	public DataList getDataList(final int listId)
	{
		DataList result;
		
        try {
			// Looks the row up by its id; queryForId returns null when none matches, the same as
			// on failure.
			result = getDataListDao().queryForId(listId);
		} catch (SQLException e) {
            e.printStackTrace();
			result = null;
		}
        
        return result;
	}
	
	//-----MetadataLightDescriptor-----

	private List<MetadataLightDescriptor> queryMetadataLightDescriptors (final int sequence, final int tid) {
        // Returns null on SQL failure; the type is selected by a non-zero sequence, or by tid when
        // sequence is 0.
        List<MetadataLightDescriptor> result = null;
        try {
        	QueryBuilder<DcmtTypeLightDescriptor, Integer> dcmtTypeQueryBuilder = getDcmtTypeLightDescriptorDao().queryBuilder();
        	SelectArg selectArg = new SelectArg();
        	// A non-zero sequence wins over tid: (3, 15) filters on SEQUENCE 3 and ignores 15,
        	// while (0, 15) filters on TID 15.
        	if (sequence != 0)
        	{
        		dcmtTypeQueryBuilder.where().eq(DcmtTypeLightDescriptor.SEQUENCE, selectArg);
        	}
        	else
        	{
        		dcmtTypeQueryBuilder.where().eq(DcmtTypeLightDescriptor.TID, selectArg);
        	}
        	
        	QueryBuilder<MetadataLightDescriptor, Integer> metadataQueryBuilder = getMetadataLightDescriptorDao().queryBuilder();
    
        	// The inner join keeps only metadata whose parent type satisfies the sequence or TID
        	// condition.
        	metadataQueryBuilder.join(dcmtTypeQueryBuilder);
        	if (sequence != 0)
        	{
        		selectArg.setValue(sequence);
        	}
        	else
        	{
        		selectArg.setValue(tid);
        	}

        	
        	// Sorted by ascending ID so repeated calls list fields in the same order.
        	metadataQueryBuilder.orderBy(MetadataLightDescriptor.ID, true);

        	
        	result = metadataQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
	}
	
	public List<MetadataLightDescriptor> getMetadataBySequence (final int sequence) {
		// A tid of 0 is never used here because the sequence branch is taken; a sequence of 0
		// would instead filter on TID 0.
		return queryMetadataLightDescriptors(sequence, 0);
    }
	
	/**
	 * Selects the type like queryMetadataLightDescriptors, by sequence or, when sequence is 0, by
	 * tid. It also joins metadata permissions so fields whose CAN_VIEW is DENIED are left out, and
	 * returns null on SQL failure.
	 */
	private List<MetadataLightDescriptor> queryViewableMetadata (final int sequence, final int tid) {
        List<MetadataLightDescriptor> result = null;
        try {
        	// Set up dcmt type select criteria
        	QueryBuilder<DcmtTypeLightDescriptor, Integer> dcmtTypeQueryBuilder = getDcmtTypeLightDescriptorDao().queryBuilder();
        	SelectArg typeSelectArg = new SelectArg();
        	if (sequence != 0)
        		dcmtTypeQueryBuilder.where().eq(DcmtTypeLightDescriptor.SEQUENCE, typeSelectArg);
        	else
        		dcmtTypeQueryBuilder.where().eq(DcmtTypeLightDescriptor.TID, typeSelectArg);
        	
          	// Exclude denied fields
          	QueryBuilder<MetadataPermissions, Integer> metadataPermissionsBuilder = getMetadataPermissionsDao().queryBuilder();
        	SelectArg cannotHaveAccessSelectArg = new SelectArg();
        	metadataPermissionsBuilder.where().ne(MetadataPermissions.CAN_VIEW, cannotHaveAccessSelectArg);
        	
        	// Both joins apply together with AND: a row must belong to the chosen type and have a
        	// permissions row whose CAN_VIEW is not DENIED, so metadata without any permissions
        	// row is excluded as well.
        	QueryBuilder<MetadataLightDescriptor, Integer> metadataQueryBuilder = getMetadataLightDescriptorDao().queryBuilder();
        	//Join metadata details with type selection criteria
        	metadataQueryBuilder.join(dcmtTypeQueryBuilder);
        	
        	//Join viewability with detail queries
        	metadataQueryBuilder.join(metadataPermissionsBuilder);
        	
        	//Activate select args
        	if (sequence != 0)
        	{        	
        		typeSelectArg.setValue(sequence);
        	}
        	else
        	{
        		typeSelectArg.setValue(tid);
        	}
        	
        	// Bound after the joins, like the type argument, since SelectArg values are read only
        	// when the query executes.
        	cannotHaveAccessSelectArg.setValue(MetadataPermissions.AccessLevels.DENIED());
        	
        	metadataQueryBuilder.orderBy(MetadataLightDescriptor.ID, true);

        	//Perform query
        	result = metadataQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
	}
	
	public List<MetadataLightDescriptor> getViewableMetadataBySequence (final int sequence) {
		return queryViewableMetadata(sequence,0);
    }
	
	public List<MetadataLightDescriptor> getViewableMetadataByTid (final int typeId) {
		// A sequence of 0 sends the query down the TID branch, so typeId alone chooses the type.
		return queryViewableMetadata(0, typeId);
    }
	
	public DcmtTypeLightDescriptor getDcmtTypeByTid (final int typeId) {
		DcmtTypeLightDescriptor result = null;
        try {
        	QueryBuilder<DcmtTypeLightDescriptor, Integer> dcmtTypeQueryBuilder = getDcmtTypeLightDescriptorDao().queryBuilder();
        	// Filters on TID directly; queryForFirst returns null when no type has this id, the
        	// same as on failure.
        	dcmtTypeQueryBuilder.where().eq(DcmtTypeLightDescriptor.TID, typeId);
        	result = dcmtTypeQueryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
	}
	
	public List<MetadataLightDescriptor> getMetadataByMids (final List<Integer> mids, String documentTypeTid) {
      List<MetadataLightDescriptor> result = null;
      try {
      	QueryBuilder<MetadataLightDescriptor, Integer> metadataQueryBuilder = getMetadataLightDescriptorDao().queryBuilder();
      	metadataQueryBuilder.where().in(MetadataLightDescriptor.MID, mids);

      	QueryBuilder<DcmtTypeLightDescriptor, Integer> dcmtTypeQueryBuilder = getDcmtTypeLightDescriptorDao().queryBuilder();
      	SelectArg selectArg = new SelectArg();
      	dcmtTypeQueryBuilder.where().eq(DcmtTypeLightDescriptor.TID, selectArg);

      	// The join adds the TID condition, so a MID present under several types is returned only
      	// for the type with documentTypeTid.
      	metadataQueryBuilder.join(dcmtTypeQueryBuilder);
      	selectArg.setValue(documentTypeTid);

      	result = metadataQueryBuilder.query();
      } catch (SQLException e) {
          e.printStackTrace();
          result = null;
      }
      return result;
	}
	
	//Data access objects---------------------------

    private Dao<Login, Integer> getLoginDao() throws SQLException {
    	// getDao runs only while the field is null; later calls return the cached DAO, and each
    	// getter below follows this pattern.
    	if (loginDao == null)
    		loginDao = this.getDao(Login.class);
    	return loginDao;
    }
    
    private Dao<DcmtTypeLightDescriptor, Integer> getDcmtTypeLightDescriptorDao() throws SQLException {
    	if (dcmtTypeLightDescriptorDao == null)
    		dcmtTypeLightDescriptorDao = this.getDao(DcmtTypeLightDescriptor.class);
    	return dcmtTypeLightDescriptorDao;
    }
    
    private Dao<DcmtTypePermissions, Integer> getDcmtTypePermissionsDao() throws SQLException {
    	if (dcmtTypePermissionsDao == null)
    		dcmtTypePermissionsDao = this.getDao(DcmtTypePermissions.class);
    	return dcmtTypePermissionsDao;
    }
    
    private Dao<DataList, Integer> getDataListDao() throws SQLException {
    	if (dataListDao == null)
    		dataListDao = this.getDao(DataList.class);
    	return dataListDao;
    }
    
    private Dao<MetadataLightDescriptor, Integer> getMetadataLightDescriptorDao() throws SQLException {
    	if (metadataLightDescriptorDao == null)
    		metadataLightDescriptorDao = this.getDao(MetadataLightDescriptor.class);
    	return metadataLightDescriptorDao;
    }
    
    private Dao<MetadataPermissions, Integer> getMetadataPermissionsDao() throws SQLException {
    	if (metadataPermissionsDao == null)
    		metadataPermissionsDao = this.getDao(MetadataPermissions.class);
    	return metadataPermissionsDao;
    }

}
