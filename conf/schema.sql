-- Tables read by filter.BlackList (subcriber) and filter.AntiSpam (spamrules)
create table if not exists subcriber (msisdn varchar(20), service varchar(30), type int);
create table if not exists spamrules (module varchar(30), "RANGE" varchar(20), "TIME" int, requests int,
    type int, response varchar(160));
