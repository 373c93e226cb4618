-- The bundled store: tables. The build runs every *.sql file of this folder, in name order,
-- through sqlite3 and zips the result as assets RenvoliaStore.jet and RenvoliaStore_Event.jet;
-- the stand-in server loads the same files. A later file that changes the schema also adds an
-- MCSchema row with a higher cVersion whose cScript is that one statement.

-- Schema history: the highest cVersion is the store's schema version (it must be 1 or more).
CREATE TABLE MCSchema (cId INTEGER PRIMARY KEY, cVersion INTEGER NOT NULL, cType INTEGER, cScript TEXT, cObjectType INTEGER);

-- Numbered settings of this event's store (IDevConfig): 3 token, 4 user id, 6 home layout, ...
CREATE TABLE Config (Id INTEGER PRIMARY KEY, Value TEXT);

-- Key/value stores of ADDStore.
CREATE TABLE layoutstore (autoid INTEGER PRIMARY KEY, id TEXT UNIQUE, data TEXT, access INTEGER);
CREATE TABLE imagestore (autoid INTEGER PRIMARY KEY, id TEXT UNIQUE, data TEXT, access INTEGER);
CREATE TABLE credentialstore (autoid INTEGER PRIMARY KEY, id TEXT UNIQUE, data TEXT, access INTEGER);
CREATE TABLE advtstore (autoid INTEGER PRIMARY KEY, id TEXT UNIQUE, data TEXT, access INTEGER);
CREATE TABLE versionstore (autoid INTEGER PRIMARY KEY, id TEXT UNIQUE, data TEXT, access INTEGER);
CREATE TABLE filterresstore (autoid INTEGER PRIMARY KEY, id TEXT UNIQUE, data TEXT, access INTEGER);

CREATE TABLE AppFeature (cName TEXT PRIMARY KEY);

-- Synced object types: the client binds each row the server sends, value by value, to cInsertSQL.
CREATE TABLE MCSyncObject (cObjectType INTEGER PRIMARY KEY, cSchemaSQL TEXT, cExistenceSQL TEXT, cInsertSQL TEXT, cUpdateSQL TEXT, cDeleteSQL TEXT, cForwardSyncSQL TEXT, cForwardSyncUpdateFilter INTEGER, cRunSchema INTEGER, cNeedsLogin INTEGER, cClientDB INTEGER);
CREATE TABLE MCSyncObjectExt (cObjectType INTEGER PRIMARY KEY, cSyncInterval INTEGER);

-- Object 30: global configuration. GetValue reads a row by Id, the named getters by Name.
CREATE TABLE GlobalConfig (Id INTEGER PRIMARY KEY, Name TEXT, Value TEXT);

-- Object 23002: events. LiveEnd is a JSON date "/Date(ms)/"; AppStatus 2 disables the app.
CREATE TABLE Conference (Id INTEGER PRIMARY KEY, Name TEXT, LiveEnd TEXT, AppStatus INTEGER, SponsorOnTop INTEGER, NeedsLogin INTEGER, HasSponsor INTEGER, MobileAppName TEXT);

-- Object 21: filters that run on the device. GroupJson is DAOADTGroup wire JSON; the columns of
-- LocalSQL map to its fields in order.
CREATE TABLE OfflineFilter (FilterId INTEGER PRIMARY KEY, LocalSQL TEXT, AttLocalSQL TEXT, SectionSQL TEXT, SectionWhereSQL TEXT, GroupJson TEXT);

CREATE TABLE ConfProperty (PropertyId INTEGER PRIMARY KEY, Alias TEXT, Label TEXT, Selected INTEGER);
CREATE TABLE ConfAction (ActionId INTEGER, LayoutId INTEGER, CompositeId INTEGER, Location INTEGER, ActionOrder INTEGER, Label TEXT, Icon TEXT, PRIMARY KEY (ActionId, LayoutId, CompositeId));
CREATE TABLE ConfMenuItem (MenuItemId INTEGER PRIMARY KEY, Label TEXT, Icon TEXT, Visible INTEGER);

-- Object 12000133: labels; ObjectId -1 and InstanceId -1 hold the <STRID_...> strings.
CREATE TABLE EventLabel (ObjectId INTEGER, InstanceId INTEGER, Name TEXT, Label TEXT, ConferenceId INTEGER, PRIMARY KEY (ObjectId, InstanceId, Name, ConferenceId));

-- Object 20012: ads.
CREATE TABLE Advertisement (cId INTEGER PRIMARY KEY, cClass INTEGER, cName TEXT, cLinkURL TEXT, cAltText TEXT, cImageURL TEXT, cTargetLayout INTEGER, cTargetInstance INTEGER, cTargetKeyPropId INTEGER, cImageURL2 TEXT, cImageURL3 TEXT, cImageURL4 TEXT, cTargetSqlite TEXT);

-- Badge counts per user.
CREATE TABLE ItemCounter (Counter TEXT, Count INTEGER, AttendeeId INTEGER, PRIMARY KEY (Counter, AttendeeId));

CREATE TABLE DocumentManager (cUrl TEXT PRIMARY KEY, cLocalPath TEXT, cStatus INTEGER);
CREATE TABLE OfflineDocument (cUrl TEXT PRIMARY KEY, cName TEXT, ListOne TEXT, ListTwo TEXT, ListThree TEXT, cAdminUploaded INTEGER);

-- Object 23001: attendees.
CREATE TABLE Attendee (Id INTEGER PRIMARY KEY, FirstName TEXT, LastName TEXT, Company TEXT, Email TEXT, Vendor INTEGER);
