-- Ticked sessions (issue 21): the sessions lists' ticked-row action 12090202 (context 5) runs the
-- local filter 61000101 (mode 5) with the ticked ids as @Pm1.. (up to nine), which marks exactly
-- those sessions Picked, and opens Ticked sessions (61000001, filter 61000102). Featured (12090003,
-- the online-only filter the action used to open) gets a home item of its own.
ALTER TABLE Sessions ADD COLUMN Picked INTEGER DEFAULT 0;
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (61000101, 'UPDATE Sessions SET Picked = Id IN (@Pm1, @Pm2, @Pm3, @Pm4, @Pm5, @Pm6, @Pm7, @Pm8, @Pm9)', NULL, NULL, NULL, '{"OT":10070,"F":[]}'),
 (61000102, 'SELECT Id, Title, Track, Room, Featured FROM Sessions WHERE Picked = 1 ORDER BY Title', NULL, NULL, NULL, '{"OT":10070,"F":[{"I":1007001,"T":10,"OT":10070,"N":"Id"},{"I":1007002,"T":1,"N":"Title"},{"I":1007003,"T":1,"N":"Track"},{"I":1007004,"T":1,"N":"Room"},{"I":1007005,"T":1,"N":"Featured"}]}');
INSERT INTO layoutstore (id, data, access) SELECT '61000001', json_set(data, '$.L.I', 61000001, '$.L.N', 'Ticked sessions', '$.L.SC[0].CI', 61000011, '$.C[0].C.I', 61000011, '$.C[0].C.D', 61000102,
  '$.C[0].C.N', 'Ticked sessions'), 0 FROM layoutstore WHERE id = '12090003';
INSERT INTO versionstore (id, data, access) VALUES ('17_61000001', '1', 0);
UPDATE layoutstore SET data = json_set(data, '$.C[0].C.CAL[1].N', 'Show ticked', '$.C[0].A[1].N', 'Show ticked', '$.C[0].A[1].MO', 5, '$.C[0].A[1].P', '61000101',
  '$.L.PS[3].L', 61000001) WHERE id = '12090001';
UPDATE layoutstore SET data = json_set(data, '$.C[1].C.CAL[1].N', 'Show ticked', '$.C[1].A[1].N', 'Show ticked', '$.C[1].A[1].MO', 5, '$.C[1].A[1].P', '61000101',
  '$.L.PS[#]', json('{"P":1,"E":22,"S":0,"L":61000001}')) WHERE id = '12090006';
UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":15,"IT":15}'), '$.C[0].M.IT[#]', json('{"I":15,"T":17,"D":"12090003","N":"Featured"}')) WHERE id = '12002367';

-- Downloaded documents in the tote bag (issue 23). The Documents list takes the id DocumentManager
-- reads (12002762): a download from it records the row's session, exhibitor and floor plan
-- (1200020109/14/15) in OfflineDocument.ListOne/Two/Three. The tote bag's filter 12004632 (its list
-- and both e-mails) also gives each OfflineDocument row: its rowid, file name and where it came from.
ALTER TABLE Document ADD COLUMN Session TEXT;
ALTER TABLE Document ADD COLUMN Exhibitor TEXT;
ALTER TABLE Document ADD COLUMN FloorPlan TEXT;
UPDATE Document SET Session = 'Opening Plenary' WHERE Id = 1;
UPDATE Document SET FloorPlan = 'Exhibit hall' WHERE Id = 2;
UPDATE OfflineFilter SET LocalSQL = 'SELECT Name, Url, Id, Session, Exhibitor, FloorPlan FROM Document ORDER BY Id', GroupJson = json_insert(GroupJson,
  '$.F[#]', json('{"I":1200020109,"T":1,"N":"Session"}'), '$.F[#]', json('{"I":1200020114,"T":1,"N":"Exhibitor"}'), '$.F[#]', json('{"I":1200020115,"T":1,"N":"Floor plan"}')) WHERE FilterId = 12007011;
UPDATE layoutstore SET id = '12002762', data = json_set(data, '$.L.I', 12002762, '$.C[0].M.F', json_extract((SELECT GroupJson FROM OfflineFilter WHERE FilterId = 12007011), '$.F')) WHERE id = '12007010';
UPDATE versionstore SET id = '17_12002762' WHERE id = '17_12007010';
UPDATE layoutstore SET data = replace(data, '"D":"12007010"', '"D":"12002762"') WHERE id = '12002367';
UPDATE OfflineFilter SET LocalSQL = LocalSQL || ' UNION ALL SELECT rowid, cName, trim(ListOne || '' '' || ListTwo || '' '' || ListThree) FROM OfflineDocument' WHERE FilterId = 12004632;
