-- Local actions of ActionRequestLocal that the screens reach (issue 24): a session's
-- presenters (papers, object 12000111) to favourites and to my schedule, notes on a paper and on a My
-- Schedule row, a to-do changed, the user's messages archived, the user's picture link; home-menu
-- items 620-621. Filters the code names are its FIDs; @Pm<n> is argument n, @ctx the signed-in user.

-- Papers of the sessions, each by a presenter (an attendee); they come from the server like the sessions.
CREATE TABLE Paper (Id INTEGER PRIMARY KEY, SessionId INTEGER, Title TEXT, PresenterId INTEGER, StartTime TEXT, EndTime TEXT, Location TEXT);
INSERT INTO Paper (Id, SessionId, Title, PresenterId, StartTime, EndTime, Location) VALUES
 (5201, 5102, 'Cold-climate heat pumps in the field', 101, '/Date(4070948400000)/', '/Date(4070950200000)/', 'Room 101'),
 (5202, 5102, 'Defrost control strategies', 102, '/Date(4070950200000)/', '/Date(4070952000000)/', 'Room 101'),
 (5203, 5103, 'Calibrating energy models', 103, '/Date(4070955600000)/', '/Date(4070959200000)/', 'Room 102');

-- My schedule's papers (object 12000129): AddToSchedule puts a session's papers there when 2402 is 1,
-- RemoveFromSchedule takes them out (Status 0); they reach the server by forward sync like MySchedule.
CREATE TABLE MyPaper (Id INTEGER PRIMARY KEY, AttendeeId INTEGER, PaperId INTEGER, Status INTEGER, Dirty INTEGER DEFAULT 0);
-- Favourite presenters (object 12000127): one row per user and paper, Status 0 once removed; Notes 1200012704.
CREATE TABLE PaperFavourite (Id INTEGER PRIMARY KEY, AttendeeId INTEGER, ObjectType INTEGER, PaperId INTEGER, SessionId INTEGER, Notes TEXT, Status INTEGER, Dirty INTEGER DEFAULT 1);
-- The user's messages (object 23007): the server sends them; archiving one sends it back archived.
CREATE TABLE AttendeeMessage (Id INTEGER PRIMARY KEY, AttendeeId INTEGER, Subject TEXT, Body TEXT, Archived INTEGER DEFAULT 0, Dirty INTEGER DEFAULT 0);
INSERT INTO AttendeeMessage (Id, AttendeeId, Subject, Body) VALUES
 (801, 1001, 'Welcome to BEE ASHRAE', 'Badges are at the registration desk in Hall A.'),
 (802, 1001, 'Room change', 'Building Energy Modeling is now in Room 102.');
-- Notes on a My Schedule row (savemyschedulenotes), sent and pulled with the row.
ALTER TABLE MySchedule ADD COLUMN Notes TEXT;
UPDATE MCSyncObject SET cInsertSQL = 'INSERT OR REPLACE INTO MySchedule (Id, AttendeeId, EventId, Status, Notes) VALUES (?, ?, ?, ?, ?)',
 cForwardSyncSQL = 'SELECT Id, AttendeeId, EventId, Status, Notes FROM MySchedule WHERE Dirty = 1' WHERE cObjectType = 23010;
UPDATE GlobalConfig SET Value = Value || '@#DELETE FROM MyPaper@#DELETE FROM PaperFavourite@#DELETE FROM AttendeeMessage' WHERE Name = 'MCCleanUpScripts';
-- 2402: a session added to (removed from) my schedule takes its papers with it.
INSERT INTO GlobalConfig (Id, Name, Value) VALUES (2402, 'AddPapersToAgenda', '1');

INSERT INTO MCSyncObject (cObjectType, cSchemaSQL, cExistenceSQL, cInsertSQL, cUpdateSQL, cDeleteSQL, cForwardSyncSQL, cForwardSyncUpdateFilter, cRunSchema, cNeedsLogin, cClientDB) VALUES
 (12000111, NULL, 'SELECT 1 FROM Paper WHERE Id = ?', 'INSERT OR REPLACE INTO Paper (Id, SessionId, Title, PresenterId, StartTime, EndTime, Location) VALUES (?, ?, ?, ?, ?, ?, ?)', NULL, 'DELETE FROM Paper WHERE Id = ?1', NULL, NULL, 0, 0, 1),
 (12000129, NULL, 'SELECT 1 FROM MyPaper WHERE Id = ?', 'INSERT OR REPLACE INTO MyPaper (Id, AttendeeId, PaperId, Status) VALUES (?, ?, ?, ?)', NULL, 'DELETE FROM MyPaper WHERE Id = ?1',
  'SELECT Id, AttendeeId, PaperId, Status FROM MyPaper WHERE Dirty = 1', 62000009, 0, 1, 1),
 (23007, NULL, 'SELECT 1 FROM AttendeeMessage WHERE Id = ?', 'INSERT OR REPLACE INTO AttendeeMessage (Id, AttendeeId, Subject, Body, Archived) VALUES (?, ?, ?, ?, ?)', NULL, 'DELETE FROM AttendeeMessage WHERE Id = ?1',
  'SELECT Id, AttendeeId, Archived FROM AttendeeMessage WHERE Dirty = 1', 62000010, 0, 1, 1);

-- A paper's favourite key (1200011015) is "12000111_<presenter>_<paper>_<session>": IUDPresenterToFav
-- hands parts 0, 2 and 3 to 12002414 after a new id, then "0" to add or "1" to remove, then the notes.
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12002152, 'SELECT Id FROM Paper WHERE SessionId = @Pm1 ORDER BY StartTime', NULL, NULL, NULL, '{"OT":12000111,"F":[{"I":1200011002,"T":1,"N":"Id"}]}'),
 (12002147, 'SELECT Id FROM MyPaper WHERE PaperId = @Pm1 AND AttendeeId = @ctx', NULL, NULL, NULL, '{"OT":12000129,"F":[{"I":1200012901,"T":1,"N":"Id"}]}'),
 (12002148, 'INSERT INTO MyPaper (Id, AttendeeId, PaperId, Status, Dirty) VALUES (@Pm1, @ctx, @Pm2, 1, 1)', NULL, NULL, NULL, '{"OT":12000129,"F":[]}'),
 (12002149, 'UPDATE MyPaper SET Status = 1, Dirty = 1 WHERE Id = @Pm1', NULL, NULL, NULL, '{"OT":12000129,"F":[]}'),
 (12002150, 'UPDATE MyPaper SET Status = 0, Dirty = 1 WHERE PaperId = @Pm1 AND AttendeeId = @ctx', NULL, NULL, NULL, '{"OT":12000129,"F":[]}'),
 (12002620, 'SELECT P.Id, P.Title, A.FirstName || '' '' || A.LastName, P.StartTime, P.EndTime, P.Location FROM Paper P LEFT JOIN Attendee A ON A.Id = P.PresenterId WHERE P.Id = @Pm1', NULL, NULL, NULL,
  '{"OT":12000111,"F":[{"I":1200011002,"T":1,"N":"Id"},{"I":1200011006,"T":1,"N":"Title"},{"I":1200011009,"T":1,"N":"Presenter"},{"I":1200011032,"T":1,"N":"Start"},{"I":1200011033,"T":1,"N":"End"},{"I":1200011017,"T":1,"N":"Location"}]}'),
 (12002414, 'INSERT OR REPLACE INTO PaperFavourite (Id, AttendeeId, ObjectType, PaperId, SessionId, Notes, Status, Dirty) VALUES'
  || ' (IFNULL((SELECT Id FROM PaperFavourite WHERE AttendeeId = @ctx AND ObjectType = @Pm2 AND PaperId = @Pm3), @Pm1), @ctx, @Pm2, @Pm3, @Pm4, @Pm6, 1 - @Pm5, 1)', NULL, NULL, NULL, '{"OT":12000127,"F":[]}'),
 (12003747, 'INSERT OR REPLACE INTO SessionNote (Id, AttendeeId, ObjectType, InstanceId, Notes) VALUES'
  || ' ((SELECT Id FROM SessionNote WHERE AttendeeId = @ctx AND ObjectType = 12000111 AND InstanceId = @Pm1), @ctx, 12000111, @Pm1, @Pm2)', NULL, NULL, NULL, '{"OT":1200025000,"F":[]}'),
 (12002374, 'UPDATE MySchedule SET Notes = @Pm2, Dirty = 1 WHERE EventId = @Pm1 AND AttendeeId = @ctx', NULL, NULL, NULL, '{"OT":23010,"F":[]}'),
 (12002585, 'UPDATE MyToDo SET Title = @Pm2, Description = @Pm3, Dirty = 1 WHERE IdLocal = @Pm1 AND AttendeeId = @ctx', NULL, NULL, NULL, '{"OT":23012,"F":[]}'),
 (12003360, 'UPDATE AttendeeMessage SET Archived = 1, Dirty = 1 WHERE Id = @Pm1 AND AttendeeId = @ctx', NULL, NULL, NULL, '{"OT":23007,"F":[]}'),
 (62000009, 'UPDATE MyPaper SET Id = @Pm2, Dirty = 0 WHERE Id = @Pm1', NULL, NULL, NULL, '{"OT":12000129,"F":[]}'),
 (62000010, 'UPDATE AttendeeMessage SET Id = @Pm2, Dirty = 0 WHERE Id = @Pm1', NULL, NULL, NULL, '{"OT":23007,"F":[]}'),
-- The screens: 62000001 a session's presenters, 62000002 a paper, 62000003 favourite presenters, 62000004 a
-- favourite's notes, 62000005 a My Schedule row's notes, 62000006 a to-do, 62000007 messages, 62000008 picture link.
 (62000001, 'SELECT P.Id, P.Title, A.FirstName || '' '' || A.LastName, ''12000111_'' || P.PresenterId || ''_'' || P.Id || ''_'' || P.SessionId,'
  || ' CASE WHEN S.Status = 1 THEN ''On my schedule'' ELSE '''' END, CASE WHEN F.Id IS NULL THEN 0 ELSE 1 END FROM Paper P LEFT JOIN Attendee A ON A.Id = P.PresenterId'
  || ' LEFT JOIN MyPaper S ON S.PaperId = P.Id AND S.AttendeeId = @ctx LEFT JOIN PaperFavourite F ON F.PaperId = P.Id AND F.AttendeeId = @ctx AND F.Status = 1 WHERE P.SessionId = @Pm1 ORDER BY P.StartTime', NULL, NULL, NULL,
  '{"OT":12000111,"F":[{"I":1200011002,"T":10,"OT":12000111,"N":"Id"},{"I":1200011006,"T":1,"N":"Title"},{"I":1200011009,"T":1,"N":"Presenter"},{"I":1200011015,"T":1,"N":"Key"},{"I":1200011096,"T":1,"N":"Schedule"},{"I":1200011099,"T":1,"N":"Favourite"}]}'),
 (62000002, 'SELECT P.Title, A.FirstName || '' '' || A.LastName, E.Topic, IFNULL(N.Notes, '''') FROM Paper P LEFT JOIN Attendee A ON A.Id = P.PresenterId LEFT JOIN ConferenceEvent E ON E.Id = P.SessionId'
  || ' LEFT JOIN SessionNote N ON N.AttendeeId = @ctx AND N.ObjectType = 12000111 AND N.InstanceId = P.Id WHERE P.Id = @Pm1', NULL, NULL, NULL,
  '{"OT":12000111,"F":[{"I":1200011006,"T":1,"N":"Title"},{"I":1200011009,"T":1,"N":"Presenter"},{"I":1200011098,"T":1,"N":"Session"},{"I":1200011097,"T":1,"N":"My notes"}]}'),
 (62000003, 'SELECT P.Id, P.Title, A.FirstName || '' '' || A.LastName, IFNULL(F.Notes, '''') FROM PaperFavourite F JOIN Paper P ON P.Id = F.PaperId LEFT JOIN Attendee A ON A.Id = P.PresenterId'
  || ' WHERE F.AttendeeId = @ctx AND F.Status = 1 ORDER BY P.Title', NULL, NULL, NULL,
  '{"OT":12000111,"F":[{"I":1200011002,"T":10,"OT":12000111,"N":"Id"},{"I":1200011006,"T":1,"N":"Paper"},{"I":1200011009,"T":1,"N":"Presenter"},{"I":1200012704,"T":1,"N":"Notes"}]}'),
 (62000004, 'SELECT A.FirstName || '' '' || A.LastName, P.Title, ''12000111_'' || P.PresenterId || ''_'' || P.Id || ''_'' || P.SessionId, IFNULL(F.Notes, '''') FROM Paper P'
  || ' LEFT JOIN Attendee A ON A.Id = P.PresenterId LEFT JOIN PaperFavourite F ON F.PaperId = P.Id AND F.AttendeeId = @ctx AND F.ObjectType = 12000111 WHERE P.Id = @Pm1', NULL, NULL, NULL,
  '{"OT":12000127,"F":[{"I":1200011009,"T":1,"N":"Presenter"},{"I":1200011006,"T":1,"N":"Paper"},{"I":1200011015,"T":1,"N":"Key"},{"I":1200012704,"T":1,"N":"Notes"}]}'),
 (62000005, 'SELECT E.Topic, E.Location, IFNULL(S.Notes, '''') FROM MySchedule S JOIN ConferenceEvent E ON E.Id = S.EventId WHERE S.EventId = @Pm1 AND S.AttendeeId = @ctx', NULL, NULL, NULL,
  '{"OT":23010,"F":[{"I":2300202,"T":1,"N":"Topic"},{"I":2300222,"T":1,"N":"Location"},{"I":2301004,"T":1,"N":"Notes"}]}'),
 (62000006, 'SELECT IdLocal, Title, Description FROM MyToDo WHERE Id = @Pm1 AND AttendeeId = @ctx', NULL, NULL, NULL,
  '{"OT":23012,"F":[{"I":2301204,"T":1,"N":"Item id"},{"I":2301202,"T":1,"N":"Title"},{"I":2301203,"T":1,"N":"Description"}]}'),
 (62000007, 'SELECT Id, Subject, Body FROM AttendeeMessage WHERE AttendeeId = @ctx AND Archived = 0 ORDER BY Id DESC', NULL, NULL, NULL,
  '{"OT":23007,"F":[{"I":2300701,"T":10,"OT":23007,"N":"Id"},{"I":2300702,"T":1,"N":"Subject"},{"I":2300703,"T":1,"N":"Message"}]}'),
 (62000008, 'SELECT Id, IFNULL(Icon, '''') FROM Attendee WHERE Id = @ctx', NULL, NULL, NULL,
  '{"OT":23001,"F":[{"I":2300001,"T":10,"OT":23001,"N":"Id"},{"I":2300133,"T":1,"N":"Picture link"}]}');

-- Layouts: 62000101 a paper (its notes, my schedule), 62000102 favourite presenters, 62000103 a favourite's
-- notes, 62000104 a My Schedule row's notes, 62000105 a to-do, 62000106 messages.
INSERT INTO layoutstore (id, data, access) VALUES
 ('62000101', '{"L":{"I":62000101,"N":"Paper","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":62000111}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":62000111,"CT":2,"D":62000002,"LF":0,"N":"Paper","PA":0,"S":0,"T":0,"CA":[{"A":62000201,"N":"Save paper notes","CX":1,"P":1},{"A":62000202,"N":"Add paper to my schedule","CX":1,"P":2},{"A":62000203,"N":"Remove paper from my schedule","CX":1,"P":3}]},"A":[{"I":62000201,"N":"Save paper notes","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"savemypapernotes","P":"","E":0,"C":0,"O":0,"DA":0},{"I":62000202,"N":"Add paper to my schedule","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"addpresentertoschedule","P":"","E":0,"C":0,"O":0,"DA":0},{"I":62000203,"N":"Remove paper from my schedule","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"removepresenterfromschedule","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":12000111,"F":[{"I":1200011006,"T":1,"N":"Title"},{"I":1200011009,"T":1,"N":"Presenter"},{"I":1200011098,"T":1,"N":"Session"},{"I":1200011097,"T":1,"N":"My notes","E":true}]}}]}', 0),
 ('62000102', '{"L":{"I":62000102,"N":"Favourite presenters","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":62000113}],"PS":[{"P":-1,"E":8,"S":0},{"P":0,"E":20,"S":0,"L":62000103}]},"C":[{"C":{"I":62000113,"CT":1,"D":62000003,"LF":0,"N":"Favourite presenters","PA":0,"S":0,"T":0,"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"norowmsg","V":"No favourite presenters"}]},"A":[],"M":{"OT":12000111,"F":[{"I":1200011002,"T":10,"OT":12000111,"N":"Id"},{"I":1200011006,"T":1,"N":"Paper"},{"I":1200011009,"T":1,"N":"Presenter"},{"I":1200012704,"T":1,"N":"Notes"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"1200011009"},{"TP":2,"VL":"1200011006"},{"TP":2,"VL":"1200012704"}]}}}]}', 0),
 ('62000103', '{"L":{"I":62000103,"N":"Presenter notes","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":62000114}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":62000114,"CT":2,"D":62000004,"LF":0,"N":"Presenter notes","PA":0,"S":0,"T":0,"CA":[{"A":62000206,"N":"Save presenter notes","CX":1,"P":1},{"A":62000207,"N":"Remove from favourites","CX":1,"P":2}]},"A":[{"I":62000206,"N":"Save presenter notes","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"addpresentertofav","P":"","E":0,"C":0,"O":0,"DA":0},{"I":62000207,"N":"Remove from favourites","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"removepresenterfromfav","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":12000127,"F":[{"I":1200011009,"T":1,"N":"Presenter"},{"I":1200011006,"T":1,"N":"Paper"},{"I":1200011015,"T":1,"N":"Key"},{"I":1200012704,"T":1,"N":"Notes","E":true}]}}]}', 0),
 ('62000104', '{"L":{"I":62000104,"N":"Schedule notes","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":62000115}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":62000115,"CT":2,"D":62000005,"LF":0,"N":"Schedule notes","PA":0,"S":0,"T":0,"CA":[{"A":62000208,"N":"Save schedule notes","CX":1,"P":1}]},"A":[{"I":62000208,"N":"Save schedule notes","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"savemyschedulenotes","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":23010,"F":[{"I":2300202,"T":1,"N":"Topic"},{"I":2300222,"T":1,"N":"Location"},{"I":2301004,"T":1,"N":"Notes","E":true}]}}]}', 0),
 ('62000105', '{"L":{"I":62000105,"N":"To-do","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":62000116}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":62000116,"CT":2,"D":62000006,"LF":0,"N":"To-do","PA":0,"S":0,"T":0,"CA":[{"A":62000210,"N":"Save to-do","CX":1,"P":1,"VA":1}]},"A":[{"I":62000210,"N":"Save to-do","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"savenewitem","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":23012,"F":[{"I":2301204,"T":1,"N":"Item id"},{"I":2301202,"T":1,"N":"Title","E":true,"MD":true},{"I":2301203,"T":1,"N":"Description","E":true}]}}]}', 0),
 ('62000106', '{"L":{"I":62000106,"N":"Messages","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":62000118}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":62000118,"CT":1,"D":62000007,"LF":0,"N":"Messages","PA":0,"S":0,"T":0,"CAL":[{"A":62000211,"N":"Archive","CX":1,"P":1}],"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"ListAction","V":"true"},{"N":"norowmsg","V":"No messages"}]},"A":[{"I":62000211,"N":"Archive","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"archiveattendeemessage","ICT":"ic_archive.png","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":23007,"F":[{"I":2300701,"T":10,"OT":23007,"N":"Id"},{"I":2300702,"T":1,"N":"Subject"},{"I":2300703,"T":1,"N":"Message"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"2300702"},{"TP":2,"VL":"2300703"},{"TP":7}]}}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_62000101', '1', 0), ('17_62000102', '1', 0), ('17_62000103', '1', 0), ('17_62000104', '1', 0), ('17_62000105', '1', 0), ('17_62000106', '1', 0);

-- A session's notes screen also lists its presenters: a row's action adds it to (removes it from) the
-- favourites, a tap opens the paper. A My Schedule row opens its notes, a to-do its form.
UPDATE layoutstore SET data = json_insert(data, '$.L.SC[#]', json('{"O":1,"V":1,"CT":1,"CI":62000112}'), '$.L.PS[#]', json('{"P":-1,"E":8,"S":1}'), '$.L.PS[#]', json('{"P":1,"E":20,"S":0,"L":62000101}'),
  '$.C[#]', json('{"C":{"I":62000112,"CT":1,"D":62000001,"LF":0,"N":"Presenters","PA":0,"S":0,"T":0,"CAL":[{"A":62000204,"N":"Add presenter to favourites","CX":1,"P":1,"CK":"1200011099=0"},{"A":62000205,"N":"Remove presenter from favourites","CX":1,"P":2,"CK":"1200011099=1"}],"CD":[{"N":"ListAction","V":"true"},{"N":"norowmsg","V":"No presenters in this session"}]},'
  || '"A":[{"I":62000204,"N":"Add presenter to favourites","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"addpresentertofav","ICT":"ic_addfavourite.png","P":"","E":0,"C":0,"O":0,"DA":0},{"I":62000205,"N":"Remove presenter from favourites","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"removepresenterfromfav","ICT":"ic_removefavourite.png","P":"","E":0,"C":0,"O":0,"DA":0}],'
  || '"M":{"OT":12000111,"F":[{"I":1200011002,"T":10,"OT":12000111,"N":"Id"},{"I":1200011006,"T":1,"N":"Title"},{"I":1200011009,"T":1,"N":"Presenter"},{"I":1200011015,"T":1,"N":"Key"},{"I":1200011096,"T":1,"N":"Schedule"},{"I":1200011099,"T":1,"N":"Favourite"}]},'
  || '"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"1200011006"},{"TP":2,"VL":"1200011009"},{"TP":2,"VL":"1200011096"},{"TP":7}]}}}')) WHERE id = '13000585';
UPDATE layoutstore SET data = json_insert(data, '$.L.PS[#]', json('{"P":0,"E":20,"S":0,"L":62000104}')) WHERE id = '13000503';
UPDATE layoutstore SET data = json_insert(data, '$.L.PS[#]', json('{"P":0,"E":20,"S":0,"L":62000105}')) WHERE id = '13000580';
-- My profile (the user's attendee record) also takes a picture link (updateattendee: the record's id and 2300133).
UPDATE layoutstore SET data = json_insert(data, '$.L.SC[#]', json('{"O":1,"V":1,"CT":2,"CI":62000117}'), '$.L.PS[#]', json('{"P":-1,"E":8,"S":1,"T":7}'),
  '$.C[#]', json('{"C":{"I":62000117,"CT":2,"D":62000008,"LF":62000008,"N":"Picture link","PA":0,"S":0,"T":0,"CA":[{"A":62000209,"N":"Save picture link","CX":1,"P":1,"VA":1}]},'
  || '"A":[{"I":62000209,"N":"Save picture link","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"updateattendee","P":"","E":0,"C":0,"O":0,"DA":0}],'
  || '"M":{"OT":23001,"F":[{"I":2300001,"T":10,"OT":23001,"N":"Id"},{"I":2300133,"T":1,"N":"Picture link","E":true,"MD":true}]}}')) WHERE id = '12007020';

UPDATE layoutstore SET data = json_insert(data,
  '$.C[0].M.M.MC[#]', json('{"O":620,"IT":620}'), '$.C[0].M.IT[#]', json('{"I":620,"T":17,"D":"62000102","N":"Favourite presenters"}'),
  '$.C[0].M.M.MC[#]', json('{"O":621,"IT":621}'), '$.C[0].M.IT[#]', json('{"I":621,"T":17,"D":"62000106","N":"Messages","CS":"SELECT COUNT(*) FROM AttendeeMessage WHERE AttendeeId = @ctx AND Archived = 0"}'))
 WHERE id = '12002367';
