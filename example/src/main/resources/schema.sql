-- The operators of the stand-in host's Authenticate/Login, with one user to log in with.
CREATE TABLE IF NOT EXISTS SYS_OPERATOR (OID BIGINT PRIMARY KEY, Code VARCHAR(50), Name VARCHAR(100), Password VARCHAR(100));
MERGE INTO SYS_OPERATOR (OID, Code, Name, Password) KEY (OID) VALUES (21, 'admin', 'Administrator', 'admin');
-- The entry and form-operation rights of operators and roles, kept by the stand-in host's SetRights services.
CREATE TABLE IF NOT EXISTS SYS_RIGHTS (TgtType VARCHAR(20), TgtID BIGINT, FormKey VARCHAR(100), RightKey VARCHAR(255));
