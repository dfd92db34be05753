/*
 * Keeps servers, a single user-defaults row, saved user connections and offline document records
 * in the preferences SQLite database through one shared OrmLite helper. The data methods wrap a
 * DAO call, log any SQLException and answer with false, null or an empty list rather than
 * throwing. removeServers links two tables: deleting the server that the stored defaults point to
 * also clears those defaults. Connections and offline documents are upserted with createOrUpdate
 * and fetched by a pair of columns.
 */
package it.zalvodex.surfermobile.framework.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import it.zalvodex.surfermobile.model.Archive;
import it.zalvodex.surfermobile.model.OfflineDoc;
import it.zalvodex.surfermobile.model.Server;
import it.zalvodex.surfermobile.model.UserConnection;
import it.zalvodex.surfermobile.model.UserDefaults;
import it.zalvodex.surfermobile.ui.App;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SessionManager extends OrmLiteSqliteOpenHelper {
	/**
	 * Holds the one helper created by getInstance, reused by every later call.
	 */
	private static SessionManager instance;
	
    // DAOs
    private Dao<Server, Integer> serverDao = null;
    /**
     * DAO fields start null and are filled on first use by their private getters.
     */
    private Dao<UserDefaults, Integer> userDefaultsDao = null;
    private Dao<UserConnection, Integer> userConnectionDao = null;
    private Dao<OfflineDoc, Integer> offlineDocDao = null;
    
    /**
     * Context from the first getInstance call; later calls do not replace it.
     */
    static Context appContext;
    
    /**
     * Opens the helper on the preferences database with its name and version.
     */
    private SessionManager(Context context) {
    	// database name and version
        super(context, "preferences.db", null, 4);
    }
    
    /**
     * Creates the helper only when none exists; afterwards the argument is ignored and the same
     * instance is returned.
     */
    public static SessionManager getInstance(Context context) {
		if (instance == null) {
			appContext = context;
			instance = new SessionManager(context);
		}
		return instance;
	}

    /**
     * This is called when the database is first created. It creates each table with TableUtils.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A failing createTable stops the remaining creates and is rethrown unchecked, since this
        // override cannot declare SQLException.
        try {
            Log.d(App.packageName, this.getClass().getName() + "onCreate");
            // Creo tutte le tabelle
            TableUtils.createTable(connectionSource, Server.class);
            TableUtils.createTable(connectionSource, Archive.class);
            TableUtils.createTable(connectionSource, UserDefaults.class);
            TableUtils.createTable(connectionSource, UserConnection.class);
            TableUtils.createTable(connectionSource, OfflineDoc.class);
        } catch (SQLException e) {
            Log.e(App.packageName, this.getClass().getName() + "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * This is called when the database has a higher version number. From version 3 to 4 the offline docs table
     * is added, otherwise the tables are dropped and created again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    	try {
            Log.d(App.packageName, this.getClass().getName() + "onUpgrade");
            // Only the exact step from 3 to 4 keeps existing rows and just adds the OfflineDoc
            // table; any other pair, for example 2 to 4, drops and rebuilds.
            if (oldVersion == 3 && newVersion == 4)
            {
            	TableUtils.createTable(connectionSource, OfflineDoc.class);
            }
            else {
	        	// Each drop passes ignoreErrors as true, so a missing table does not abort the
	        	// rebuild before onCreate runs.
	        	TableUtils.dropTable(connectionSource, Server.class, true);
	        	TableUtils.dropTable(connectionSource, Archive.class, true);
	        	TableUtils.dropTable(connectionSource, UserDefaults.class, true);
	        	TableUtils.dropTable(connectionSource, UserConnection.class, true);
	            // after we drop the old databases, we create the new ones
	            onCreate(database, connectionSource);
            }
        } catch (SQLException e) {
            Log.e(App.packageName, this.getClass().getName() + " Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * getDao runs only while the field is null; the same cached DAO is returned afterwards.
     */
    private Dao<Server, Integer> getServerDao() throws SQLException {
    	if (serverDao == null)
    		serverDao = this.getDao(Server.class);
        return serverDao;
    }
    
    private Dao<UserDefaults, Integer> getUserDefaultsDao() throws SQLException {
    	if (userDefaultsDao == null)
    		userDefaultsDao = this.getDao(UserDefaults.class);
        return userDefaultsDao;
    }

    //-----Server-----
    
    public boolean addServer(Context context, String url, String name){
        // Builds a Server from name and url and stores it through saveServer, returning its
        // success flag.
        Server server = new Server();
        boolean result;
        server.setName(name);
        server.setUrl(url);
        result = saveServer(server);
        return result;
    }
    
    private boolean saveServer(final Server server) {
        boolean result;
        try {
            // createIfNotExists inserts only when no row has this server's id, and update then
            // writes the current fields, so saving an existing server overwrites it instead of
            // duplicating it.
            this.getDao(Server.class).createIfNotExists(server);
            this.getDao(Server.class).update(server);
            result = true;
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
            result = false;
        }
        return result;
    }

    public List<Server> getServers() {
        List<Server> result;
        try {
            // Every stored server, or null if the query fails.
            result = getServerDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public boolean removeServers(final List<Server> servers) {
        boolean result = false;
        try {
            final UserDefaults userDefaults = getUserDefaults();
        	getDao(Server.class).delete(servers);    		
        	// If any removed server equals the default one by url and by name, both ignoring case,
        	// the defaults are cleared once. For example, a removed server named main matches a
        	// default named Main with the same url.
        	if (userDefaults != null)
    		{
            	for(int i = 0; i < servers.size(); i++)
            	{
            		if(servers.get(i).getUrl().equalsIgnoreCase(userDefaults.getServer().getUrl()) && servers.get(i).getName().equalsIgnoreCase(userDefaults.getServer().getName()))
            		{
            			clearUserDefaults();
            			break;
            		}
            	}
    		}
            // True even when no default matched; only a failed delete or defaults lookup returns
            // false.
            result = true;
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
        }
        return result;
    }
    
    public boolean hasServer(String url)
    {
    	boolean result = false;
    	try {
			// An exact equality on the url column; a query failure is only printed and reported as
			// false, the same as no match.
			QueryBuilder<Server, Integer> queryBuilder = getServerDao().queryBuilder();
			queryBuilder.where().eq("url", url);
			List<Server> servers = getServerDao().query(queryBuilder.prepare());
			if(servers !=null && servers.size() > 0)
			{
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
    }
    
    //-----UserDefaults-----

    public boolean clearUserDefaults() {
        boolean result;
        try {
            // Unfiltered delete of every user-defaults row; removeServers also calls it.
            DeleteBuilder<UserDefaults, Integer> deleteBuilder = getUserDefaultsDao().deleteBuilder();
            deleteBuilder.delete();
            result = true;
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
            result = false;
        }
        return result;
    }
    
    public boolean saveUserDefaults(final UserDefaults userDefaults) {
        boolean result;
        try {
            // Clearing first keeps the table to the one row that getUserDefaults reads back; the
            // clear's result is ignored, so a failed clear still goes on to the insert.
            this.clearUserDefaults();
            this.getDao(UserDefaults.class).create(userDefaults);
            result = true;
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
            result = false;
        }
        return result;
    }
    
    public UserDefaults getUserDefaults() {
        UserDefaults result;
        try {
            QueryBuilder<UserDefaults, Integer> queryBuilder = getUserDefaultsDao().queryBuilder();
            // queryForFirst yields null on an empty table as well as on failure; removeServers
            // treats null as no defaults.
            result = getUserDefaultsDao().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
            result = null;
        }
        return result;
    }
    
    //-----UserConnections-----

    private Dao<UserConnection, Integer> getUserConnectionDao() throws SQLException {
    	if (userConnectionDao == null)
    		userConnectionDao = this.getDao(UserConnection.class);
        return userConnectionDao;
    }
    
    public List<UserConnection> getUserConnections() {
        List<UserConnection> result;
        try {
            QueryBuilder<UserConnection, Integer> queryBuilder = getUserConnectionDao().queryBuilder();
            result = getUserConnectionDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
            result = null;
        }
        // A failed query is turned into an empty list, so callers never receive null.
        if(result == null)
        	result = new ArrayList<UserConnection>();
        return result;
    }
    
    public boolean saveUserConnection(final UserConnection userConnection) {
        boolean result;
        try {
            // createOrUpdate inserts when the id is unset or not stored yet and otherwise updates
            // the existing row.
            getUserConnectionDao().createOrUpdate(userConnection);
            result = true;
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
            result = false;
        }
        return result;
    }
    
    public boolean deleteUserConnection(final UserConnection userConnection) {
        boolean result;
        try {
            // Deletes by the object's id; the result stays true even when no row matched.
            getUserConnectionDao().delete(userConnection);
            result = true;
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
            result = false;
        }
        return result;
    }
    
    public UserConnection getUserConnection(final String username, final String archiveId)
    {
    	UserConnection result;
    	try {
    		QueryBuilder<UserConnection, Integer> queryBuilder = getUserConnectionDao().queryBuilder();
    		// Both username and archiveId must match; the first such row is returned, or null when
    		// none matches or the query fails.
    		queryBuilder.where().eq("username", username).and().eq("archiveId", archiveId);
    		result = getUserConnectionDao().queryForFirst(queryBuilder.prepare());
    	} catch (SQLException e) {
    		Log.e(App.packageName, "SQL fail", e);
    		result = null;
    	}
    	return result;
    }
    
    //-----OfflineDocs-----

    private Dao<OfflineDoc, Integer> getOfflineDocDao() throws SQLException {
    	if (offlineDocDao == null)
    		offlineDocDao = this.getDao(OfflineDoc.class);
        return offlineDocDao;
    }
    
    public List<OfflineDoc> getOfflineDocs() {
        List<OfflineDoc> result;
        try {
            QueryBuilder<OfflineDoc, Integer> queryBuilder = getOfflineDocDao().queryBuilder();
            result = getOfflineDocDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
            result = null;
        }
        // As with connections, a failed query becomes an empty list rather than null.
        if(result == null)
        	result = new ArrayList<OfflineDoc>();
        return result;
    }
    
    public boolean saveOfflineDoc(final OfflineDoc offlineDoc) {
        boolean result;
        try {
            // Inserts or updates by id, as for user connections.
            getOfflineDocDao().createOrUpdate(offlineDoc);
            result = true;
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
            result = false;
        }
        return result;
    }
    
    public boolean deleteOfflineDoc(final OfflineDoc offlineDoc) {
        boolean result;
        try {
            // Deletes by id; true also when no row matched.
            getOfflineDocDao().delete(offlineDoc);
            result = true;
        } catch (SQLException e) {
            Log.e(App.packageName, "SQL fail", e);
            result = false;
        }
        return result;
    }
    
    public OfflineDoc getOfflineDoc(final int tid, final int did)
    {
    	OfflineDoc result;
    	try {
    		QueryBuilder<OfflineDoc, Integer> queryBuilder = getOfflineDocDao().queryBuilder();
    		// Both tId and dId must match, and these strings must equal the OfflineDoc column
    		// names; null is returned when none matches or on failure.
    		queryBuilder.where().eq("tId", tid).and().eq("dId", did);
    		result = getOfflineDocDao().queryForFirst(queryBuilder.prepare());
    	} catch (SQLException e) {
    		Log.e(App.packageName, "SQL fail", e);
    		result = null;
    	}
    	return result;
    }
}
