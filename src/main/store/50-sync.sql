-- Sync and local actions: sessions and my schedule, the scavenger hunt,
-- the sync settings; their filters, sync objects, layouts and home-menu items 50-69.

CREATE TABLE ConferenceEvent (Id INTEGER PRIMARY KEY, Topic TEXT, StartTime TEXT, EndTime TEXT, Location TEXT);
CREATE TABLE MySchedule (Id INTEGER PRIMARY KEY, AttendeeId INTEGER, EventId INTEGER, Status INTEGER, Dirty INTEGER DEFAULT 0);
CREATE TABLE CalendarSyncSetting (AttendeeId INTEGER PRIMARY KEY, Enabled INTEGER);
CREATE TABLE Hunt (Id INTEGER PRIMARY KEY, Name TEXT, InSequence INTEGER);
CREATE TABLE HuntStop (HuntId INTEGER, StopId INTEGER, Seq INTEGER, Name TEXT, Message TEXT, PRIMARY KEY (HuntId, StopId));
CREATE TABLE HuntFinalist (Id INTEGER PRIMARY KEY, HuntId INTEGER, StopId INTEGER, AttendeeId INTEGER, ScannedAt TEXT, Dirty INTEGER DEFAULT 1);

-- 23003 sessions come from the server; 23010 my schedule and 23011 hunt finalists go both
-- ways: forward sync sends the rows marked Dirty and the update filter takes the server's id.
INSERT INTO MCSyncObject (cObjectType, cSchemaSQL, cExistenceSQL, cInsertSQL, cUpdateSQL, cDeleteSQL, cForwardSyncSQL, cForwardSyncUpdateFilter, cRunSchema, cNeedsLogin, cClientDB) VALUES
 (23003, NULL, 'SELECT 1 FROM ConferenceEvent WHERE Id = ?', 'INSERT OR REPLACE INTO ConferenceEvent (Id, Topic, StartTime, EndTime, Location) VALUES (?, ?, ?, ?, ?)', NULL, 'DELETE FROM ConferenceEvent WHERE Id = ?1', NULL, NULL, 0, 0, 1),
 (23010, NULL, 'SELECT 1 FROM MySchedule WHERE Id = ?', 'INSERT OR REPLACE INTO MySchedule (Id, AttendeeId, EventId, Status) VALUES (?, ?, ?, ?)', NULL, 'DELETE FROM MySchedule WHERE Id = ?1',
  'SELECT Id, AttendeeId, EventId, Status FROM MySchedule WHERE Dirty = 1', 12005051, 0, 1, 1),
 (23011, NULL, 'SELECT 1 FROM HuntFinalist WHERE Id = ?', 'INSERT OR REPLACE INTO HuntFinalist (Id, HuntId, StopId, AttendeeId, ScannedAt) VALUES (?, ?, ?, ?, ?)', NULL, 'DELETE FROM HuntFinalist WHERE Id = ?1',
  'SELECT Id, HuntId, StopId, AttendeeId, ScannedAt FROM HuntFinalist WHERE Dirty = 1', 12005052, 0, 1, 1);

INSERT INTO ConferenceEvent (Id, Topic, StartTime, EndTime, Location) VALUES
 (5101, 'Opening Plenary', '/Date(4070941200000)/', '/Date(4070944800000)/', 'Hall A'),
 (5102, 'Heat Pumps in Cold Climates', '/Date(4070948400000)/', '/Date(4070952000000)/', 'Room 101'),
 (5103, 'Building Energy Modeling', '/Date(4070955600000)/', '/Date(4070959200000)/', 'Room 102');

INSERT INTO Hunt (Id, Name, InSequence) VALUES (1, 'Expo hunt', 1);
INSERT INTO HuntStop (HuntId, StopId, Seq, Name, Message) VALUES
 (1, 1, 1, 'Registration desk', 'Stop 1 of 3 done: now find the Expo entrance'),
 (1, 2, 2, 'Expo entrance', 'Stop 2 of 3 done: now find the Cafe'),
 (1, 3, 3, 'Cafe', 'All 3 stops done: you are a finalist');

-- Filters (ActionRequestLocal FIDs); @Pm<n> is argument n, @ctx the signed-in user.
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12005050, 'SELECT E.Id, E.Topic, E.Location, CASE WHEN S.Id IS NULL THEN 0 ELSE 1 END, E.StartTime, E.EndTime FROM ConferenceEvent E LEFT JOIN MySchedule S ON S.EventId = E.Id AND S.AttendeeId = @ctx AND S.Status = 1 ORDER BY E.StartTime', NULL, NULL, NULL,
  '{"OT":23003,"F":[{"I":2300201,"T":10,"OT":23003,"N":"Id"},{"I":2300202,"T":1,"N":"Topic"},{"I":2300222,"T":1,"N":"Location"},{"I":2300299,"T":1,"N":"Scheduled"},{"I":2300232,"T":1,"N":"Start"},{"I":2300209,"T":1,"N":"End"}]}'),
 (12005053, 'SELECT E.Id, E.Topic, E.Location, 1, E.StartTime, E.EndTime FROM MySchedule S JOIN ConferenceEvent E ON E.Id = S.EventId WHERE S.AttendeeId = @ctx AND S.Status = 1 ORDER BY E.StartTime', NULL, NULL, NULL,
  '{"OT":23003,"F":[{"I":2300201,"T":10,"OT":23003,"N":"Id"},{"I":2300202,"T":1,"N":"Topic"},{"I":2300222,"T":1,"N":"Location"},{"I":2300299,"T":1,"N":"Scheduled"},{"I":2300232,"T":1,"N":"Start"},{"I":2300209,"T":1,"N":"End"}]}'),
 (12001909, 'SELECT Id FROM MySchedule WHERE EventId = @Pm1 AND AttendeeId = @ctx', NULL, NULL, NULL, '{"OT":23010,"F":[{"I":2301001,"T":1,"N":"Id"}]}'),
 (12001903, 'INSERT INTO MySchedule (Id, AttendeeId, EventId, Status, Dirty) VALUES (@Pm1, @ctx, @Pm2, 1, 1)', NULL, NULL, NULL, '{"OT":23010,"F":[]}'),
 (12001910, 'UPDATE MySchedule SET Status = 1, Dirty = 1 WHERE Id = @Pm1', NULL, NULL, NULL, '{"OT":23010,"F":[]}'),
 (12001908, 'UPDATE MySchedule SET Status = 0, Dirty = 1 WHERE EventId = @Pm1 AND AttendeeId = @ctx', NULL, NULL, NULL, '{"OT":23010,"F":[]}'),
 (12002645, 'SELECT Enabled FROM CalendarSyncSetting WHERE AttendeeId = @Pm1', NULL, NULL, NULL, '{"OT":23001,"F":[{"I":2300858,"T":1,"N":"CalendarSync"}]}'),
 (12005051, 'UPDATE MySchedule SET Id = @Pm2, Dirty = 0 WHERE Id = @Pm1', NULL, NULL, NULL, '{"OT":23010,"F":[]}'),
 (12005052, 'UPDATE HuntFinalist SET Id = @Pm2, Dirty = 0 WHERE Id = @Pm1', NULL, NULL, NULL, '{"OT":23011,"F":[]}'),
 (12003436, 'SELECT @ctx WHERE @ctx > 0', NULL, NULL, NULL, '{"OT":23001,"F":[{"I":2300001,"T":1,"N":"Id"}]}'),
 (12003433, 'SELECT S.StopId, S.Message, H.InSequence, IFNULL(P.StopId, ''''), IFNULL((SELECT group_concat(F.StopId) FROM HuntFinalist F WHERE F.HuntId = S.HuntId AND F.AttendeeId = @ctx), '''') FROM HuntStop S JOIN Hunt H ON H.Id = S.HuntId LEFT JOIN HuntStop P ON P.HuntId = S.HuntId AND P.Seq = S.Seq - 1 WHERE S.StopId = @Pm1 AND S.HuntId = @Pm2', NULL, NULL, NULL,
  '{"OT":1200020700,"F":[{"I":1200020703,"T":1,"N":"Stop"},{"I":1200020704,"T":1,"N":"Message"},{"I":1200020705,"T":1,"N":"InSequence"},{"I":1200020706,"T":1,"N":"Preceding"},{"I":1200020707,"T":1,"N":"Done"}]}'),
 (12003437, 'SELECT Id FROM HuntFinalist WHERE HuntId = @Pm1 AND StopId = @Pm2 AND AttendeeId = @Pm3', NULL, NULL, NULL, '{"OT":23011,"F":[{"I":1200020701,"T":1,"N":"Id"}]}'),
 (12003434, 'INSERT INTO HuntFinalist (Id, HuntId, StopId, AttendeeId, ScannedAt, Dirty) VALUES (@Pm1, @Pm2, @Pm3, @Pm4, @Pm5, 1)', NULL, NULL, NULL, '{"OT":23011,"F":[]}'),
 (12001664, 'INSERT OR REPLACE INTO GlobalConfig (Id, Name, Value) VALUES (5050, ''MCAutoSync'', ''1'')', NULL, NULL, NULL, '{"OT":30,"F":[]}'),
 (12001665, 'INSERT OR REPLACE INTO GlobalConfig (Id, Name, Value) VALUES (5050, ''MCAutoSync'', ''0'')', NULL, NULL, NULL, '{"OT":30,"F":[]}');

-- Layouts: sessions (add to / remove from my schedule, actions 13000501/13000502, mode 6 with
-- the selected row), my schedule, the hunt scanner (custom view component 1, ScanType SHQRCode,
-- action 13000022 runs shqrcode with the scanned code) and the sync settings (component 2) with an account form
-- offering Log out.
INSERT INTO layoutstore (id, data, access) VALUES
 ('13000500', '{"L":{"I":13000500,"N":"Sessions","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":13000510}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":13000510,"CT":1,"D":12005050,"LF":0,"N":"Sessions","PA":0,"S":0,"T":0,"CAL":[{"A":13000501,"N":"Add to schedule","CX":1,"P":1,"CK":"2300299=0"},{"A":13000502,"N":"Remove from schedule","CX":1,"P":2,"CK":"2300299=1"}],"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"ListAction","V":"true"}]},"A":[{"I":13000501,"N":"Add to schedule","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"addtoschedule","ICT":"ic_addschedule.png","P":"","E":0,"C":0,"O":0,"DA":0},{"I":13000502,"N":"Remove from schedule","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"removefromschedule","ICT":"ic_removeschedule.png","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":23003,"F":[{"I":2300201,"T":10,"OT":23003,"N":"Id"},{"I":2300202,"T":1,"N":"Topic"},{"I":2300222,"T":1,"N":"Location"},{"I":2300299,"T":1,"N":"Scheduled"},{"I":2300232,"T":1,"N":"Start"},{"I":2300209,"T":1,"N":"End"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"2300202"},{"TP":2,"VL":"2300222"},{"TP":7}]}}}]}', 0),
 ('13000503', '{"L":{"I":13000503,"N":"My Schedule","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":13000513}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":13000513,"CT":1,"D":12005053,"LF":0,"N":"My Schedule","PA":0,"S":0,"T":0,"CAL":[{"A":13000502,"N":"Remove from schedule","CX":1,"P":1}],"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"ListAction","V":"true"},{"N":"norowmsg","V":"No sessions in your schedule"}]},"A":[{"I":13000502,"N":"Remove from schedule","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"removefromschedule","ICT":"ic_removeschedule.png","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":23003,"F":[{"I":2300201,"T":10,"OT":23003,"N":"Id"},{"I":2300202,"T":1,"N":"Topic"},{"I":2300222,"T":1,"N":"Location"},{"I":2300299,"T":1,"N":"Scheduled"},{"I":2300232,"T":1,"N":"Start"},{"I":2300209,"T":1,"N":"End"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"2300202"},{"TP":2,"VL":"2300222"},{"TP":7}]}}}]}', 0),
 ('13000520', '{"L":{"I":13000520,"N":"Scavenger Hunt","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":15,"CI":13000521}]},"C":[{"C":{"I":13000521,"CT":15,"D":0,"LF":0,"N":"Scavenger Hunt","PA":0,"S":1,"T":0,"CA":[{"A":13000022,"N":"Record stop","CX":1,"P":1,"S":3}],"CD":[{"N":"ComponentId","V":"1"},{"N":"ScanType","V":"SHQRCode"}]},"A":[{"I":13000022,"N":"Record stop","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"shqrcode","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":1200020700,"F":[]}}]}', 0),
 ('13000530', '{"L":{"I":13000530,"N":"Settings","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":15,"CI":13000531},{"O":1,"V":1,"CT":2,"CI":13000533}]},"C":[{"C":{"I":13000531,"CT":15,"D":0,"LF":0,"N":"Settings","PA":0,"S":2,"T":0,"CD":[{"N":"ComponentId","V":"2"}]},"A":[],"M":{"OT":0,"F":[]}},{"C":{"I":13000533,"CT":2,"D":0,"LF":0,"N":"Account","PA":0,"S":0,"T":0,"CA":[{"A":13000532,"N":"Log out","CX":0,"P":1}]},"A":[{"I":13000532,"N":"Log out","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"logoutorswitchuser","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":23001,"F":[]}}]}', 0);

INSERT INTO versionstore (id, data, access) VALUES
 ('17_13000500', '1', 0), ('17_13000503', '1', 0), ('17_13000520', '1', 0), ('17_13000530', '1', 0);

UPDATE layoutstore SET data = json_insert(data,
  '$.C[0].M.M.MC[#]', json('{"O":50,"IT":50}'), '$.C[0].M.IT[#]', json('{"I":50,"T":17,"D":"13000500","N":"Sessions"}'),
  '$.C[0].M.M.MC[#]', json('{"O":51,"IT":51}'), '$.C[0].M.IT[#]', json('{"I":51,"T":17,"D":"13000503","N":"My Schedule"}'),
  '$.C[0].M.M.MC[#]', json('{"O":52,"IT":52}'), '$.C[0].M.IT[#]', json('{"I":52,"T":17,"D":"13000520","N":"Scavenger Hunt"}'),
  '$.C[0].M.M.MC[#]', json('{"O":53,"IT":53}'), '$.C[0].M.IT[#]', json('{"I":53,"T":17,"D":"13000530","N":"Sync settings"}'))
 WHERE id = '12002367';

-- Log out (logoutorswitchuser on the settings layout) also clears this user's schedule and hunt stops.
UPDATE GlobalConfig SET Value = Value || '@#DELETE FROM MySchedule@#DELETE FROM HuntFinalist@#DELETE FROM CalendarSyncSetting' WHERE Name = 'MCCleanUpScripts';

-- Favourite exhibitors and contacts: the exhibitors and attendees lists add or remove a
-- row by its row action (addexhibitortoschedule / removeexhibitorfromschedule, addattendeetoschedule /
-- removeattendeefromschedule); a removed row keeps its id with Status 0 and is taken again on re-adding.
CREATE TABLE Exhibitor (Id INTEGER PRIMARY KEY, Name TEXT, Booth TEXT, BatchMode INTEGER);
CREATE TABLE MyExhibitor (Id INTEGER PRIMARY KEY, AttendeeId INTEGER, ExhibitorId INTEGER, Status INTEGER, Dirty INTEGER DEFAULT 0);
CREATE TABLE MyContact (Id INTEGER PRIMARY KEY, AttendeeId INTEGER, ContactId INTEGER, Status INTEGER, Dirty INTEGER DEFAULT 0);
INSERT INTO Exhibitor (Id, Name, Booth, BatchMode) VALUES (201, 'Arctic Chillers', 'Booth 12', 0), (202, 'Breeze Controls', 'Booth 31', 0);
UPDATE GlobalConfig SET Value = Value || '@#DELETE FROM MyExhibitor@#DELETE FROM MyContact' WHERE Name = 'MCCleanUpScripts';

INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12005054, 'SELECT X.Id, X.Name, X.Booth, CASE WHEN F.Id IS NULL THEN 0 ELSE 1 END FROM Exhibitor X LEFT JOIN MyExhibitor F ON F.ExhibitorId = X.Id AND F.AttendeeId = @ctx AND F.Status = 1 ORDER BY X.Name', NULL, NULL, NULL,
  '{"OT":23002,"F":[{"I":2300401,"T":10,"OT":23002,"N":"Id"},{"I":2300402,"T":1,"N":"Name"},{"I":2300403,"T":1,"N":"Booth"},{"I":2300499,"T":1,"N":"Favourite"}]}'),
 (12005055, 'SELECT A.Id, A.FirstName || '' '' || A.LastName, A.Company, CASE WHEN C.Id IS NULL THEN 0 ELSE 1 END FROM Attendee A LEFT JOIN MyContact C ON C.ContactId = A.Id AND C.AttendeeId = @ctx AND C.Status = 1 ORDER BY A.LastName', NULL, NULL, NULL,
  '{"OT":23001,"F":[{"I":2300001,"T":10,"OT":23001,"N":"Id"},{"I":2300002,"T":1,"N":"Name"},{"I":2300004,"T":1,"N":"Company"},{"I":2300098,"T":1,"N":"Contact"}]}'),
 (12001914, 'SELECT Id FROM MyExhibitor WHERE ExhibitorId = @Pm1 AND AttendeeId = @ctx', NULL, NULL, NULL, '{"OT":23002,"F":[{"I":2300401,"T":1,"N":"Id"}]}'),
 (12001912, 'INSERT INTO MyExhibitor (Id, AttendeeId, ExhibitorId, Status, Dirty) VALUES (@Pm1, @ctx, @Pm2, 1, 1)', NULL, NULL, NULL, '{"OT":23002,"F":[]}'),
 (12001915, 'UPDATE MyExhibitor SET Status = 1, Dirty = 1 WHERE Id = @Pm1', NULL, NULL, NULL, '{"OT":23002,"F":[]}'),
 (12001913, 'UPDATE MyExhibitor SET Status = 0, Dirty = 1 WHERE ExhibitorId = @Pm1 AND AttendeeId = @ctx', NULL, NULL, NULL, '{"OT":23002,"F":[]}'),
 (12002780, 'SELECT Id FROM MyContact WHERE ContactId = @Pm1 AND AttendeeId = @ctx', NULL, NULL, NULL, '{"OT":23001,"F":[{"I":2300001,"T":1,"N":"Id"}]}'),
 (12002781, 'INSERT INTO MyContact (Id, AttendeeId, ContactId, Status, Dirty) VALUES (@Pm1, @ctx, @Pm2, 1, 1)', NULL, NULL, NULL, '{"OT":23001,"F":[]}'),
 (12002782, 'UPDATE MyContact SET Status = 1, Dirty = 1 WHERE Id = @Pm1', NULL, NULL, NULL, '{"OT":23001,"F":[]}'),
 (12002783, 'UPDATE MyContact SET Status = 0, Dirty = 1 WHERE ContactId = @Pm1 AND AttendeeId = @ctx', NULL, NULL, NULL, '{"OT":23001,"F":[]}');

INSERT INTO layoutstore (id, data, access) VALUES
 ('13000540', '{"L":{"I":13000540,"N":"Exhibitors","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":13000541}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":13000541,"CT":1,"D":12005054,"LF":0,"N":"Exhibitors","PA":0,"S":0,"T":0,"CAL":[{"A":13000542,"N":"Add to favourites","CX":1,"P":1,"CK":"2300499=0"},{"A":13000543,"N":"Remove from favourites","CX":1,"P":2,"CK":"2300499=1"}],"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"ListAction","V":"true"}]},"A":[{"I":13000542,"N":"Add to favourites","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"addexhibitortoschedule","ICT":"ic_addfavourite.png","P":"","E":0,"C":0,"O":0,"DA":0},{"I":13000543,"N":"Remove from favourites","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"removeexhibitorfromschedule","ICT":"ic_removefavourite.png","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":23002,"F":[{"I":2300401,"T":10,"OT":23002,"N":"Id"},{"I":2300402,"T":1,"N":"Name"},{"I":2300403,"T":1,"N":"Booth"},{"I":2300499,"T":1,"N":"Favourite"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"2300402"},{"TP":2,"VL":"2300403"},{"TP":7}]}}}]}', 0),
 ('13000544', '{"L":{"I":13000544,"N":"Contacts","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":13000545}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":13000545,"CT":1,"D":12005055,"LF":0,"N":"Contacts","PA":0,"S":0,"T":0,"CAL":[{"A":13000546,"N":"Add to contacts","CX":1,"P":1,"CK":"2300098=0"},{"A":13000547,"N":"Remove from contacts","CX":1,"P":2,"CK":"2300098=1"}],"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"ListAction","V":"true"}]},"A":[{"I":13000546,"N":"Add to contacts","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"addattendeetoschedule","ICT":"ic_addcontact.png","P":"","E":0,"C":0,"O":0,"DA":0},{"I":13000547,"N":"Remove from contacts","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"removeattendeefromschedule","ICT":"ic_removecontact.png","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":23001,"F":[{"I":2300001,"T":10,"OT":23001,"N":"Id"},{"I":2300002,"T":1,"N":"Name"},{"I":2300004,"T":1,"N":"Company"},{"I":2300098,"T":1,"N":"Contact"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"2300002"},{"TP":2,"VL":"2300004"},{"TP":7}]}}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_13000540', '1', 0), ('17_13000544', '1', 0);
UPDATE layoutstore SET data = json_insert(data,
  '$.C[0].M.M.MC[#]', json('{"O":54,"IT":54}'), '$.C[0].M.IT[#]', json('{"I":54,"T":17,"D":"13000540","N":"Exhibitor favourites"}'),
  '$.C[0].M.M.MC[#]', json('{"O":55,"IT":55}'), '$.C[0].M.IT[#]', json('{"I":55,"T":17,"D":"13000544","N":"Contacts"}'))
 WHERE id = '12002367';

-- E-mail my tote bag / all from my meeting (actions 13000212 / 13000313 on the tote bag
-- layout's form, with the address typed in field 2001881 or else the user's own): the tote bag is
-- the sessions in my schedule and the favourite exhibitors (filter 12004632).
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12004632, 'SELECT E.Id, E.Topic, E.Location FROM MySchedule S JOIN ConferenceEvent E ON E.Id = S.EventId WHERE S.AttendeeId = @ctx AND S.Status = 1 UNION ALL SELECT X.Id, X.Name, X.Booth FROM MyExhibitor F JOIN Exhibitor X ON X.Id = F.ExhibitorId WHERE F.AttendeeId = @ctx AND F.Status = 1', NULL, NULL, NULL,
  '{"OT":23003,"F":[{"I":2300201,"T":10,"OT":23003,"N":"Id"},{"I":2300202,"T":1,"N":"Item"},{"I":2300222,"T":1,"N":"Where"}]}');
INSERT INTO layoutstore (id, data, access) VALUES
 ('13000550', '{"L":{"I":13000550,"N":"My tote bag","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":13000551},{"O":1,"V":1,"CT":2,"CI":13000552}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":13000551,"CT":1,"D":12004632,"LF":0,"N":"My tote bag","PA":0,"S":0,"T":0,"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"norowmsg","V":"Your tote bag is empty"}]},"A":[],"M":{"OT":23003,"F":[{"I":2300201,"T":10,"OT":23003,"N":"Id"},{"I":2300202,"T":1,"N":"Item"},{"I":2300222,"T":1,"N":"Where"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"2300202"},{"TP":2,"VL":"2300222"}]}}},{"C":{"I":13000552,"CT":2,"D":0,"LF":0,"N":"E-mail","PA":0,"S":0,"T":0,"CA":[{"A":13000212,"N":"E-mail my tote bag","CX":0,"P":1},{"A":13000313,"N":"E-mail all from my meeting","CX":0,"P":2}]},"A":[{"I":13000212,"N":"E-mail my tote bag","T":0,"PD":false,"MO":0,"SU":"","S":"","M":"","P":"","E":0,"C":0,"O":0,"DA":0},{"I":13000313,"N":"E-mail all from my meeting","T":0,"PD":false,"MO":0,"SU":"","S":"","M":"","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":23001,"F":[{"I":2001881,"T":1,"N":"E-mail","E":true}]}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_13000550', '1', 0);
UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":56,"IT":56}'), '$.C[0].M.IT[#]', json('{"I":56,"T":17,"D":"13000550","N":"My tote bag"}')) WHERE id = '12002367';

-- Leads: an exhibitor's row opens the lead scanner for it (custom view component 1,
-- ScanType lead, object type 23002 as the composite's type); a scanned badge "ID=<reg id>^first^last^
-- e-mail^phone^title^company" runs eoclead (action 12000617), which stores the lead for that exhibitor.
CREATE TABLE Lead (IdLocal TEXT PRIMARY KEY, cId INTEGER, cQuestionnaireResponse INTEGER, AttendeeId INTEGER, RegId TEXT, FirstName TEXT, LastName TEXT,
 Org TEXT, Email TEXT, Phone TEXT, Title TEXT, ObjectType INTEGER, ObjectInstance INTEGER, HasTicket TEXT, Origin INTEGER DEFAULT 0, Dirty INTEGER DEFAULT 1);
UPDATE GlobalConfig SET Value = Value || '@#DELETE FROM Lead' WHERE Name = 'MCCleanUpScripts';
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12001537, 'SELECT Id FROM Attendee WHERE Id = @Pm1', NULL, NULL, NULL, '{"OT":23001,"F":[{"I":2300001,"T":1,"N":"Id"}]}'),
 (12003995, 'SELECT IdLocal FROM Lead WHERE RegId = @Pm2 AND ObjectType = @Pm3 AND ObjectInstance = @Pm4', NULL, NULL, NULL, '{"OT":1200007300,"F":[{"I":1200007301,"T":1,"N":"IdLocal"}]}'),
 (12004326, 'INSERT INTO Lead (cId, IdLocal, cQuestionnaireResponse, AttendeeId, RegId, FirstName, LastName, Org, Email, Phone, Title, ObjectType, ObjectInstance, HasTicket) VALUES (@Pm1, @Pm2, @Pm3, @Pm4, @Pm5, @Pm6, @Pm7, @Pm8, @Pm9, @Pm10, @Pm11, @Pm12, @Pm13, @Pm14)', NULL, NULL, NULL, '{"OT":1200007300,"F":[]}'),
 (12002286, 'UPDATE Lead SET Origin = Origin | @Pm2 WHERE IdLocal = @Pm1', NULL, NULL, NULL, '{"OT":1200007300,"F":[]}');
INSERT INTO layoutstore (id, data, access) VALUES
 ('13000560', '{"L":{"I":13000560,"N":"Scan leads","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":15,"CI":13000561}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":13000561,"CT":15,"D":0,"LF":0,"N":"Scan leads","PA":0,"S":1,"T":23002,"CA":[{"A":12000617,"N":"Capture lead","CX":1,"P":1,"S":3}],"CD":[{"N":"ComponentId","V":"1"},{"N":"ScanType","V":"lead"}]},"A":[{"I":12000617,"N":"Capture lead","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"eoclead","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":1200007300,"F":[]}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_13000560', '1', 0);
UPDATE layoutstore SET data = json_set(data, '$.L.PS[#]', json('{"P":0,"E":20,"S":0,"L":13000560}')) WHERE id = '13000540';

-- Polls: a poll (Json as DAOADTPoll reads it: questions Q with options O) reaches the
-- attendees its TargetSQL selects; ResolvePollWithTarget (after sign-in, schedule changes and sync)
-- keeps PollTarget (object 23009) for the user. The polls list shows the user's polls, a poll's row
-- its questions and options.
CREATE TABLE Poll (Id INTEGER PRIMARY KEY, Type INTEGER, Name TEXT, Json TEXT, TargetSQL TEXT);
CREATE TABLE PollTarget (ObjectType INTEGER, InstanceId INTEGER, AttendeeId INTEGER, PRIMARY KEY (ObjectType, InstanceId, AttendeeId));
INSERT INTO Poll (Id, Type, Name, Json, TargetSQL) VALUES
 (701, 1, 'Heat pump survey', '{"I":701,"N":"Heat pump survey","Q":[{"I":1,"T":"Which heat pump do you use?","O":[{"I":1,"T":"Air source"},{"I":2,"T":"Ground source"}]}]}',
  'Id IN (SELECT AttendeeId FROM MySchedule WHERE EventId = 5102 AND Status = 1)');
UPDATE GlobalConfig SET Value = Value || '@#DELETE FROM PollTarget' WHERE Name = 'MCCleanUpScripts';
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12004883, 'SELECT Id, TargetSQL, 0 FROM Poll WHERE TargetSQL IS NOT NULL AND @Pm1 > 0', NULL, NULL, NULL, '{"OT":23009,"F":[{"I":2300901,"T":1,"N":"Id"},{"I":2300902,"T":1,"N":"Target"},{"I":2300903,"T":1,"N":"Master"}]}'),
 (12004884, 'INSERT OR IGNORE INTO PollTarget (ObjectType, InstanceId, AttendeeId) VALUES (@Pm1, @Pm2, @Pm3)', NULL, NULL, NULL, '{"OT":23009,"F":[]}'),
 (12004974, 'DELETE FROM PollTarget WHERE ObjectType = @Pm1 AND InstanceId = @Pm2 AND AttendeeId = @Pm3', NULL, NULL, NULL, '{"OT":23009,"F":[]}'),
 (12005057, 'SELECT P.Id, P.Name FROM Poll P JOIN PollTarget T ON T.ObjectType = 23009 AND T.InstanceId = P.Id AND T.AttendeeId = @ctx ORDER BY P.Name', NULL, NULL, NULL,
  '{"OT":23009,"F":[{"I":2300901,"T":10,"OT":23009,"N":"Id"},{"I":2300904,"T":1,"N":"Poll"}]}'),
 (12005058, 'SELECT json_extract(o.value, ''$.I''), json_extract(q.value, ''$.T''), json_extract(o.value, ''$.T'') FROM Poll P, json_each(P.Json, ''$.Q'') q, json_each(q.value, ''$.O'') o WHERE P.Id = @Pm1', NULL, NULL, NULL,
  '{"OT":23009,"F":[{"I":2300905,"T":10,"OT":23009,"N":"Option"},{"I":2300906,"T":1,"N":"Question"},{"I":2300907,"T":1,"N":"Answer"}]}');
INSERT INTO layoutstore (id, data, access) VALUES
 ('13000570', '{"L":{"I":13000570,"N":"Polls","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":13000571}],"PS":[{"P":-1,"E":8,"S":0},{"P":0,"E":20,"S":0,"L":13000572}]},"C":[{"C":{"I":13000571,"CT":1,"D":12005057,"LF":0,"N":"Polls","PA":0,"S":0,"T":0,"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"norowmsg","V":"No polls for you"}]},"A":[],"M":{"OT":23009,"F":[{"I":2300901,"T":10,"OT":23009,"N":"Id"},{"I":2300904,"T":1,"N":"Poll"}]},"ST":{"ND":{"TP":1,"ND":[{"TP":2,"VL":"2300904"}]}}}]}', 0),
 ('13000572', '{"L":{"I":13000572,"N":"Poll","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":13000573}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":13000573,"CT":1,"D":12005058,"LF":0,"N":"Poll","PA":0,"S":0,"T":0},"A":[],"M":{"OT":23009,"F":[{"I":2300905,"T":10,"OT":23009,"N":"Option"},{"I":2300906,"T":1,"N":"Question"},{"I":2300907,"T":1,"N":"Answer"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"2300906"},{"TP":2,"VL":"2300907"}]}}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_13000570', '1', 0), ('17_13000572', '1', 0);
UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":57,"IT":57}'), '$.C[0].M.IT[#]', json('{"I":57,"T":17,"D":"13000570","N":"Polls"}')) WHERE id = '12002367';

-- Notes and to-dos: a session's row opens its notes form (savesessionnotes: the notes
-- of user, object type and instance, added once and then changed); the new to-do form adds a
-- to-do (addtodotoschedule, title and description) and the to-dos list's row action removes it (removetodofromschedule).
CREATE TABLE SessionNote (Id INTEGER PRIMARY KEY, AttendeeId INTEGER, ObjectType INTEGER, InstanceId INTEGER, Notes TEXT, Dirty INTEGER DEFAULT 1);
CREATE TABLE MyToDo (Id INTEGER PRIMARY KEY, CalendarId INTEGER, IdLocal TEXT, Title TEXT, Description TEXT, AttendeeId INTEGER, Dirty INTEGER DEFAULT 1);
UPDATE GlobalConfig SET Value = Value || '@#DELETE FROM SessionNote@#DELETE FROM MyToDo' WHERE Name = 'MCCleanUpScripts';
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12005060, 'SELECT @ctx, 23003, E.Id, IFNULL(N.Notes, '''') FROM ConferenceEvent E LEFT JOIN SessionNote N ON N.AttendeeId = @ctx AND N.ObjectType = 23003 AND N.InstanceId = E.Id WHERE E.Id = @Pm1', NULL, NULL, NULL,
  '{"OT":1200025000,"F":[{"I":1200025002,"T":1,"N":"User"},{"I":1200025003,"T":1,"N":"Type"},{"I":1200025004,"T":1,"N":"Instance"},{"I":1200025005,"T":1,"N":"Notes"}]}'),
 (12004753, 'SELECT Id FROM SessionNote WHERE AttendeeId = @Pm1 AND ObjectType = @Pm2 AND InstanceId = @Pm3', NULL, NULL, NULL, '{"OT":1200025000,"F":[{"I":1200025001,"T":1,"N":"Id"}]}'),
 (12004754, 'INSERT INTO SessionNote (Id, AttendeeId, ObjectType, InstanceId, Notes) VALUES (@Pm1, @Pm2, @Pm3, @Pm4, @Pm5)', NULL, NULL, NULL, '{"OT":1200025000,"F":[]}'),
 (12004755, 'UPDATE SessionNote SET Notes = @Pm2, Dirty = 1 WHERE Id = @Pm1', NULL, NULL, NULL, '{"OT":1200025000,"F":[]}'),
 (12005061, 'SELECT Id, Title, Description FROM MyToDo WHERE AttendeeId = @ctx ORDER BY Title', NULL, NULL, NULL,
  '{"OT":23012,"F":[{"I":2301201,"T":10,"OT":23012,"N":"Id"},{"I":2301202,"T":1,"N":"Title"},{"I":2301203,"T":1,"N":"Description"}]}'),
 (12002183, 'SELECT Id FROM MyToDo WHERE Title = @Pm1 AND AttendeeId = @ctx', NULL, NULL, NULL, '{"OT":23012,"F":[{"I":2301201,"T":1,"N":"Id"}]}'),
 (12002180, 'INSERT INTO MyToDo (Id, CalendarId, IdLocal, Title, Description, AttendeeId) VALUES (@Pm1, @Pm2, @Pm3, @Pm4, @Pm5, @ctx)', NULL, NULL, NULL, '{"OT":23012,"F":[]}'),
 (12002181, 'DELETE FROM MyToDo WHERE Id = @Pm1 AND AttendeeId = @ctx', NULL, NULL, NULL, '{"OT":23012,"F":[]}');
INSERT INTO layoutstore (id, data, access) VALUES
 ('13000585', '{"L":{"I":13000585,"N":"Session notes","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":13000586}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":13000586,"CT":2,"D":12005060,"LF":0,"N":"Session notes","PA":0,"S":0,"T":0,"CA":[{"A":13000587,"N":"Save notes","CX":1,"P":1}]},"A":[{"I":13000587,"N":"Save notes","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"savesessionnotes","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":1200025000,"F":[{"I":1200025002,"T":1,"N":"User"},{"I":1200025003,"T":1,"N":"Type"},{"I":1200025004,"T":1,"N":"Instance"},{"I":1200025005,"T":1,"N":"Notes","E":true}]}}]}', 0),
 ('13000580', '{"L":{"I":13000580,"N":"To-dos","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":13000582}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":13000582,"CT":1,"D":12005061,"LF":0,"N":"To-dos","PA":0,"S":0,"T":0,"CAL":[{"A":13000584,"N":"Remove to-do","CX":1,"P":1}],"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"ListAction","V":"true"},{"N":"norowmsg","V":"No to-dos"}]},"A":[{"I":13000584,"N":"Remove to-do","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"removetodofromschedule","ICT":"ic_removetodo.png","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":23012,"F":[{"I":2301201,"T":10,"OT":23012,"N":"Id"},{"I":2301202,"T":1,"N":"Title"},{"I":2301203,"T":1,"N":"Description"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"2301202"},{"TP":2,"VL":"2301203"},{"TP":7}]}}}]}', 0),
 ('13000589', '{"L":{"I":13000589,"N":"New to-do","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":13000581}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":13000581,"CT":2,"D":0,"LF":0,"N":"New to-do","PA":0,"S":0,"T":0,"CA":[{"A":13000583,"N":"Add to-do","CX":1,"P":1}]},"A":[{"I":13000583,"N":"Add to-do","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"addtodotoschedule","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":23012,"F":[{"I":2301202,"T":1,"N":"Title","E":true},{"I":2301203,"T":1,"N":"Description","E":true}]}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_13000585', '1', 0), ('17_13000580', '1', 0), ('17_13000589', '1', 0);
UPDATE layoutstore SET data = json_set(data, '$.L.PS[#]', json('{"P":0,"E":20,"S":0,"L":13000585}')) WHERE id = '13000500';
UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":58,"IT":58}'), '$.C[0].M.IT[#]', json('{"I":58,"T":17,"D":"13000580","N":"To-dos"}'),
  '$.C[0].M.M.MC[#]', json('{"O":59,"IT":59}'), '$.C[0].M.IT[#]', json('{"I":59,"T":17,"D":"13000589","N":"New to-do"}')) WHERE id = '12002367';

-- Leads out: the leads layout's form e-mails the stored leads (emailleads), saves them as
-- Leads.html (saveleadslocal), both from filter 12001666 (lead id, reg id, name, company, title, e-mail,
-- phone, notes, question, option, option data), and uploads them (saveleads: forward sync of 1200007300);
-- eoclookup looks an exhibitor up by booth or id and stores the user as its lead (origin 64).
INSERT INTO MCSyncObject (cObjectType, cSchemaSQL, cExistenceSQL, cInsertSQL, cUpdateSQL, cDeleteSQL, cForwardSyncSQL, cForwardSyncUpdateFilter, cRunSchema, cNeedsLogin, cClientDB) VALUES
 (1200007300, NULL, 'SELECT 1 FROM Lead WHERE cId = ?', 'INSERT OR REPLACE INTO Lead (cId, IdLocal, AttendeeId, RegId, FirstName, LastName, Org, Email, Phone, Title, ObjectType, ObjectInstance, Dirty) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)', NULL, 'DELETE FROM Lead WHERE cId = ?1',
  'SELECT cId, IdLocal, AttendeeId, RegId, FirstName, LastName, Org, Email, Phone, Title, ObjectType, ObjectInstance FROM Lead WHERE Dirty = 1', 12005062, 0, 1, 1);
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12001666, 'SELECT cId, RegId, FirstName || '' '' || LastName, Org, Title, Email, Phone, '''', '''', '''', '''' FROM Lead ORDER BY cId', NULL, NULL, NULL,
  '{"OT":1200007300,"F":[{"I":1200007301,"T":1,"N":"Id"},{"I":1200007315,"T":1,"N":"RegId"},{"I":1200007309,"T":1,"N":"Name"},{"I":1200007310,"T":1,"N":"Company"},{"I":1200007311,"T":1,"N":"Title"},{"I":1200007312,"T":1,"N":"Email"},{"I":1200007313,"T":1,"N":"Phone"},{"I":1200007314,"T":1,"N":"Notes"},{"I":1200007316,"T":1,"N":"Question"},{"I":1200007317,"T":1,"N":"Option"},{"I":1200007319,"T":1,"N":"OptionData"}]}'),
 (12005062, 'UPDATE Lead SET cId = @Pm2, Dirty = 0 WHERE cId = @Pm1', NULL, NULL, NULL, '{"OT":1200007300,"F":[]}'),
 (12001764, 'SELECT Id FROM Exhibitor WHERE Booth = @Pm1 OR CAST(Id AS TEXT) = @Pm1', NULL, NULL, NULL, '{"OT":23002,"F":[{"I":2300401,"T":1,"N":"Id"}]}'),
 (12001766, 'INSERT INTO Lead (cId, IdLocal, AttendeeId, ObjectType, ObjectInstance, Origin) SELECT abs(random() % 1000000000), lower(hex(randomblob(8))), @ctx, 23002, @Pm1, @Pm2', NULL, NULL, NULL, '{"OT":1200007300,"F":[]}');
INSERT INTO layoutstore (id, data, access) VALUES
 ('13000590', '{"L":{"I":13000590,"N":"My leads","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":13000591}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":13000591,"CT":2,"D":0,"LF":0,"N":"My leads","PA":0,"S":0,"T":0,"CA":[{"A":13000592,"N":"E-mail leads","CX":0,"P":1},{"A":13000593,"N":"Save leads to file","CX":0,"P":2},{"A":13000594,"N":"Upload leads","CX":0,"P":3},{"A":13000595,"N":"Look up exhibitor","CX":1,"P":4}]},"A":[{"I":13000592,"N":"E-mail leads","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"emailleads","P":"","E":0,"C":0,"O":0,"DA":0},{"I":13000593,"N":"Save leads to file","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"saveleadslocal","P":"","E":0,"C":0,"O":0,"DA":0},{"I":13000594,"N":"Upload leads","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"saveleads","P":"","E":0,"C":0,"O":0,"DA":0},{"I":13000595,"N":"Look up exhibitor","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"eoclookup","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":1200007300,"F":[{"I":1200007320,"T":1,"N":"Booth or exhibitor code","E":true}]}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_13000590', '1', 0);
UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":60,"IT":60}'), '$.C[0].M.IT[#]', json('{"I":60,"T":17,"D":"13000590","N":"My leads"}')) WHERE id = '12002367';
