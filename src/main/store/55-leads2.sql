-- Leads tracked from an attendee or a name, lead tracking for the signed-in user, notes on a
-- favourite, poll answers; home-menu items 90-91.

-- Lead tracking. "Track leads" lists the exhibitors; an exhibitor's row opens "Track a
-- lead" for it: a custom view with no component (it only takes the exhibitor as the object type
-- 23002 and instance the lead is tied to, layout data 1200007203/1200007207) and the attendees. An
-- attendee's row opens its record, whose "Track lead" tracks the attendee as a lead
-- (trackleadfromattendee: attendee id 2300001, registration id 2300375, which is what a badge
-- carries; origin 256); "Track lead by name" (trackleadfromname2) adds a partial lead for that
-- exhibitor (origin 512). "Track leads" itself offers "Track lead for my booth" (trackleadfromname:
-- object type 10062, the instance from filter 12000902, the user's booth) and "Enable lead
-- tracking" (enableleadtrackingforloggedinuser: the server's filter 12005025 gives 1 enabled, 2
-- already enabled or 0 no licence left for the booth; on 1 or 2 the device records it with
-- 12005026). Its list shows the stored leads.
CREATE TABLE LeadUser (AttendeeId INTEGER PRIMARY KEY, ExhibitorId INTEGER);
ALTER TABLE Exhibitor ADD COLUMN LeadLicenses INTEGER DEFAULT 0;
UPDATE Exhibitor SET LeadLicenses = 1 WHERE Id = 201;
-- demo staffs the Arctic Chillers booth, which has one leads licence.
INSERT OR IGNORE INTO Attendee (Id, FirstName, LastName, Company, Email, Vendor) VALUES
 (1001, 'Demo', 'Dale', 'BEE ASHRAE', 'demo@example.com', 201);
UPDATE GlobalConfig SET Value = Value || '@#DELETE FROM LeadUser' WHERE Name = 'MCCleanUpScripts';

-- What the server does for a filter besides answering it: Sql runs after the answer is taken, with
-- the same values (stubs/server). The device does not read this table.
CREATE TABLE ServerFilterWrite (FilterId INTEGER PRIMARY KEY, Sql TEXT);
INSERT INTO ServerFilter (FilterId, Sql, GroupJson) VALUES
 (12005025, 'SELECT CASE WHEN EXISTS (SELECT 1 FROM LeadUser WHERE AttendeeId = @Pm1) THEN 2 WHEN (SELECT COUNT(*) FROM LeadUser L JOIN Attendee A ON L.ExhibitorId = A.Vendor WHERE A.Id = @Pm1)'
  || ' < IFNULL((SELECT X.LeadLicenses FROM Exhibitor X JOIN Attendee A ON X.Id = A.Vendor WHERE A.Id = @Pm1), 0) THEN 1 ELSE 0 END', '{"OT":23001,"F":[{"I":2300001,"T":1,"N":"Result"}]}');
INSERT INTO ServerFilterWrite (FilterId, Sql) VALUES
 (12005025, 'INSERT INTO LeadUser (AttendeeId, ExhibitorId) SELECT A.Id, A.Vendor FROM Attendee A JOIN Exhibitor X ON X.Id = A.Vendor WHERE A.Id = @Pm1'
  || ' AND NOT EXISTS (SELECT 1 FROM LeadUser WHERE AttendeeId = @Pm1) AND (SELECT COUNT(*) FROM LeadUser L WHERE L.ExhibitorId = A.Vendor) < X.LeadLicenses');

INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12005026, 'INSERT OR REPLACE INTO LeadUser (AttendeeId, ExhibitorId) SELECT Id, Vendor FROM Attendee WHERE Id = @Pm1', NULL, NULL, NULL, '{"OT":23001,"F":[]}'),
 (12000902, 'SELECT Vendor FROM Attendee WHERE Id = @ctx', NULL, NULL, NULL, '{"OT":23001,"F":[{"I":2300005,"T":1,"N":"Vendor"}]}'),
 (12003997, 'INSERT INTO Lead (cId, IdLocal, cQuestionnaireResponse, AttendeeId, RegId, FirstName, LastName, Org, Email, Phone, Title, ObjectType, ObjectInstance) VALUES (@Pm1, @Pm2, @Pm3, @Pm4, @Pm5, @Pm6, @Pm7, @Pm8, @Pm9, @Pm10, @Pm11, @Pm12, @Pm13)', NULL, NULL, NULL, '{"OT":1200007300,"F":[]}'),
 (12005904, 'SELECT L.cId, IFNULL(A.FirstName || '' '' || A.LastName, trim(L.RegId, ''<>'')), IFNULL(X.Name, '''') FROM Lead L LEFT JOIN Attendee A ON A.Id = L.AttendeeId LEFT JOIN Exhibitor X ON X.Id = L.ObjectInstance ORDER BY L.rowid', NULL, NULL, NULL,
  '{"OT":1200007300,"F":[{"I":1200007301,"T":10,"OT":1200007300,"N":"Id"},{"I":1200007309,"T":1,"N":"Name"},{"I":1200007321,"T":1,"N":"For"}]}'),
 (12005900, 'SELECT Id, FirstName || '' '' || LastName, Company FROM Attendee ORDER BY LastName, FirstName', NULL, NULL, NULL,
  '{"OT":23001,"F":[{"I":2300001,"T":10,"OT":23001,"N":"Id"},{"I":2300002,"T":1,"N":"Name"},{"I":2300004,"T":1,"N":"Company"}]}'),
 (12005905, 'SELECT Id, FirstName || '' '' || LastName, Company, CAST(Id AS TEXT) FROM Attendee WHERE Id = @Pm1', NULL, NULL, NULL,
  '{"OT":23001,"F":[{"I":2300001,"T":1,"N":"Id"},{"I":2300002,"T":1,"N":"Name"},{"I":2300004,"T":1,"N":"Company"},{"I":2300375,"T":1,"N":"Registration id"}]}');
INSERT INTO layoutstore (id, data, access) VALUES
 ('13000900', '{"L":{"I":13000900,"N":"Track leads","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":13000902},{"O":1,"V":1,"CT":2,"CI":13000903},{"O":2,"V":1,"CT":1,"CI":13000917}],"PS":[{"P":-1,"E":8,"S":0},{"P":-1,"E":8,"S":2},{"P":0,"E":20,"S":0,"L":13000901}]},"C":[{"C":{"I":13000902,"CT":1,"D":12005054,"LF":0,"N":"Exhibitors","PA":0,"S":0,"T":0,"CD":[{"N":"UseCtxInFilter","V":"true"}]},"A":[],"M":{"OT":23002,"F":[{"I":2300401,"T":10,"OT":23002,"N":"Id"},{"I":2300402,"T":1,"N":"Name"},{"I":2300403,"T":1,"N":"Booth"},{"I":2300499,"T":1,"N":"Favourite"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"2300402"},{"TP":2,"VL":"2300403"}]}}},{"C":{"I":13000903,"CT":2,"D":0,"LF":0,"N":"My booth","PA":0,"S":0,"T":0,"CA":[{"A":13000904,"N":"Enable lead tracking","CX":0,"P":1},{"A":13000905,"N":"Track lead for my booth","CX":0,"P":2}]},"A":[{"I":13000904,"N":"Enable lead tracking","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"enableleadtrackingforloggedinuser","P":"","E":0,"C":0,"O":0,"DA":0},{"I":13000905,"N":"Track lead for my booth","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"trackleadfromname","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":1200007300,"F":[]}},{"C":{"I":13000917,"CT":1,"D":12005904,"LF":0,"N":"Leads","PA":0,"S":0,"T":0,"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"norowmsg","V":"No leads yet"}]},"A":[],"M":{"OT":1200007300,"F":[{"I":1200007301,"T":10,"OT":1200007300,"N":"Id"},{"I":1200007309,"T":1,"N":"Name"},{"I":1200007321,"T":1,"N":"For"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"1200007309"},{"TP":2,"VL":"1200007321"}]}}}]}', 0),
 ('13000901', '{"L":{"I":13000901,"N":"Track a lead","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":15,"CI":13000906},{"O":1,"V":1,"CT":1,"CI":13000907},{"O":2,"V":1,"CT":2,"CI":13000908}],"PS":[{"P":-1,"E":8,"S":0},{"P":-1,"E":8,"S":1},{"P":1,"E":20,"S":0,"L":13000918}]},"C":[{"C":{"I":13000906,"CT":15,"D":0,"LF":0,"N":"Exhibitor","PA":0,"S":0,"T":23002,"CD":[{"N":"ComponentId","V":"0"}]},"A":[],"M":{"OT":23002,"F":[]}},{"C":{"I":13000907,"CT":1,"D":12005900,"LF":0,"N":"Attendees","PA":0,"S":0,"T":23001,"CD":[{"N":"UseCtxInFilter","V":"true"}]},"A":[],"M":{"OT":23001,"F":[{"I":2300001,"T":10,"OT":23001,"N":"Id"},{"I":2300002,"T":1,"N":"Name"},{"I":2300004,"T":1,"N":"Company"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"2300002"},{"TP":2,"VL":"2300004"}]}}},{"C":{"I":13000908,"CT":2,"D":0,"LF":0,"N":"By name","PA":0,"S":0,"T":0,"CA":[{"A":13000912,"N":"Track lead by name","CX":0,"P":1}]},"A":[{"I":13000912,"N":"Track lead by name","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"trackleadfromname2","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":1200007300,"F":[]}}]}', 0),
 ('13000918', '{"L":{"I":13000918,"N":"Attendee","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":13000919}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":13000919,"CT":2,"D":12005905,"LF":0,"N":"Attendee","PA":0,"S":0,"T":0,"CA":[{"A":13000909,"N":"Track lead","CX":1,"P":1}]},"A":[{"I":13000909,"N":"Track lead","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"trackleadfromattendee","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":23001,"F":[{"I":2300001,"T":1,"N":"Id"},{"I":2300002,"T":1,"N":"Name"},{"I":2300004,"T":1,"N":"Company"},{"I":2300375,"T":1,"N":"Registration id"}]}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_13000900', '1', 0), ('17_13000901', '1', 0), ('17_13000918', '1', 0);
UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":90,"IT":90}'), '$.C[0].M.IT[#]', json('{"I":90,"T":17,"D":"13000900","N":"Track leads"}')) WHERE id = '12002367';

-- Notes on a favourite: "Favourite notes" lists the favourite exhibitors; a row opens
-- its notes form, whose fields sit where savenotes reads them (2 notes, 3 object type, 4 instance);
-- filter 12002797 takes type, instance and notes.
ALTER TABLE MyExhibitor ADD COLUMN Notes TEXT;
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12005902, 'SELECT X.Id, X.Name, X.Booth, IFNULL(F.Notes, '''') FROM MyExhibitor F JOIN Exhibitor X ON X.Id = F.ExhibitorId WHERE F.AttendeeId = @ctx AND F.Status = 1 ORDER BY X.Name', NULL, NULL, NULL,
  '{"OT":23002,"F":[{"I":2300401,"T":10,"OT":23002,"N":"Id"},{"I":2300402,"T":1,"N":"Name"},{"I":2300403,"T":1,"N":"Booth"},{"I":2300498,"T":1,"N":"Notes"}]}'),
 (12005903, 'SELECT X.Name, X.Booth, IFNULL(F.Notes, ''''), 23002, X.Id FROM MyExhibitor F JOIN Exhibitor X ON X.Id = F.ExhibitorId WHERE F.AttendeeId = @ctx AND F.ExhibitorId = @Pm1', NULL, NULL, NULL,
  '{"OT":1200025100,"F":[{"I":2300402,"T":1,"N":"Name"},{"I":2300403,"T":1,"N":"Booth"},{"I":2300498,"T":1,"N":"Notes"},{"I":2300496,"T":1,"N":"Type"},{"I":2300497,"T":1,"N":"Item"}]}'),
 (12002797, 'UPDATE MyExhibitor SET Notes = @Pm3, Dirty = 1 WHERE ExhibitorId = @Pm2 AND AttendeeId = @ctx AND @Pm1 = ''23002''', NULL, NULL, NULL, '{"OT":23002,"F":[]}');
INSERT INTO layoutstore (id, data, access) VALUES
 ('13000910', '{"L":{"I":13000910,"N":"Favourite notes","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":13000913}],"PS":[{"P":-1,"E":8,"S":0},{"P":0,"E":20,"S":0,"L":13000911}]},"C":[{"C":{"I":13000913,"CT":1,"D":12005902,"LF":0,"N":"Favourite exhibitors","PA":0,"S":0,"T":0,"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"norowmsg","V":"No favourite exhibitors"}]},"A":[],"M":{"OT":23002,"F":[{"I":2300401,"T":10,"OT":23002,"N":"Id"},{"I":2300402,"T":1,"N":"Name"},{"I":2300403,"T":1,"N":"Booth"},{"I":2300498,"T":1,"N":"Notes"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"2300402"},{"TP":2,"VL":"2300498"}]}}}]}', 0),
 ('13000911', '{"L":{"I":13000911,"N":"Notes","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":13000914}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":13000914,"CT":2,"D":12005903,"LF":0,"N":"Notes","PA":0,"S":0,"T":0,"CA":[{"A":13000915,"N":"Save notes","CX":1,"P":1}]},"A":[{"I":13000915,"N":"Save notes","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"savenotes","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":1200025100,"F":[{"I":2300402,"T":1,"N":"Name"},{"I":2300403,"T":1,"N":"Booth"},{"I":2300498,"T":1,"N":"Notes","E":true},{"I":2300496,"T":1,"N":"Type"},{"I":2300497,"T":1,"N":"Item"}]}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_13000910', '1', 0), ('17_13000911', '1', 0);
UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":91,"IT":91}'), '$.C[0].M.IT[#]', json('{"I":91,"T":17,"D":"13000910","N":"Favourite notes"}')) WHERE id = '12002367';

-- Poll answers: each option row of a poll carries the action "Choose" (mode 5: the
-- local filter 12005901 runs on the row: option id, question, option text), which keeps the user's
-- one answer per question of a poll targeted at the user.
CREATE TABLE PollAnswer (PollId INTEGER, QuestionId INTEGER, AttendeeId INTEGER, OptionId INTEGER, Dirty INTEGER DEFAULT 0, PRIMARY KEY (PollId, QuestionId, AttendeeId));
UPDATE GlobalConfig SET Value = Value || '@#DELETE FROM PollAnswer' WHERE Name = 'MCCleanUpScripts';
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12005901, 'INSERT OR REPLACE INTO PollAnswer (PollId, QuestionId, AttendeeId, OptionId, Dirty) SELECT P.Id, json_extract(q.value, ''$.I''), @ctx, json_extract(o.value, ''$.I''), 1'
  || ' FROM Poll P JOIN PollTarget T ON T.ObjectType = 23009 AND T.InstanceId = P.Id AND T.AttendeeId = @ctx, json_each(P.Json, ''$.Q'') q, json_each(q.value, ''$.O'') o'
  || ' WHERE json_extract(o.value, ''$.I'') = CAST(@Pm1 AS INTEGER) AND json_extract(q.value, ''$.T'') = @Pm2 AND json_extract(o.value, ''$.T'') = @Pm3', NULL, NULL, NULL, '{"OT":23009,"F":[]}');
-- Poll answers (object 23013, keyed by poll, question and attendee) reach the server by forward sync:
-- it answers each row as stored and 12005906 marks the row sent; a sync brings the user's answers back.
INSERT INTO MCSyncObject (cObjectType, cSchemaSQL, cExistenceSQL, cInsertSQL, cUpdateSQL, cDeleteSQL, cForwardSyncSQL, cForwardSyncUpdateFilter, cRunSchema, cNeedsLogin, cClientDB) VALUES
 (23013, NULL, NULL, 'INSERT OR REPLACE INTO PollAnswer (PollId, QuestionId, AttendeeId, OptionId) VALUES (?, ?, ?, ?)', NULL, NULL,
  'SELECT PollId, QuestionId, AttendeeId, OptionId FROM PollAnswer WHERE Dirty = 1', 12005906, 0, 1, 1);
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12005906, 'UPDATE PollAnswer SET Dirty = 0 WHERE PollId = @Pm1 AND QuestionId = @Pm2 AND AttendeeId = @Pm3 AND OptionId = @Pm4', NULL, NULL, NULL, '{"OT":23013,"F":[]}');
UPDATE layoutstore SET data = json_set(data, '$.C[0].C.CAL', json('[{"A":13000916,"N":"Choose","CX":1,"P":1}]'), '$.C[0].C.CD', json('[{"N":"ListAction","V":"true"}]'),
  '$.C[0].A[#]', json('{"I":13000916,"N":"Choose","T":0,"PD":false,"MO":5,"SU":"","S":"","M":"","ICT":"ic_choose.png","P":"12005901","E":0,"C":0,"O":0,"DA":0}'), '$.C[0].ST.ND.ND[#]', json('{"TP":7}')) WHERE id = '13000572';
