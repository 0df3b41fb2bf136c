-- Stand-in tables of the other apps and of the host platform that the upgrade services use.
create table if not exists t_tcvat_nsrxx (
    fid bigint primary key,
    fbillno varchar(100),
    ftype varchar(50),
    forg bigint,
    fbqybtse numeric,
    fskssqq timestamp,
    fskssqz timestamp,
    ftaxauthority bigint,
    fpayer bigint,
    fdeclarestatus varchar(50),
    fpaystatus varchar(50)
);

create table if not exists t_bdtaxr_pay_record (
    fid bigint primary key,
    fbillno varchar(100) unique,
    fbillstatus char(1),
    forg bigint,
    faccountorg bigint,
    ftaxtype varchar(50),
    fnsrtype varchar(50),
    fsbbno varchar(100),
    fsbbid bigint,
    fsbbentryid bigint,
    fyjje numeric,
    fjkbl numeric,
    fsjje numeric,
    fsyqjje numeric,
    fpaystatus varchar(50),
    fskssqq timestamp,
    fskssqz timestamp,
    fsssq varchar(100),
    fdeadline timestamp,
    ftaxauthority bigint,
    fpayer bigint
);

create table if not exists t_bdtaxr_pay_record_entry (
    fentryid bigint primary key,
    fid bigint not null,
    fseq int,
    ftaxitem varchar(50),
    fyjjemx numeric,
    fsjjemx numeric,
    fsyqjjemx numeric,
    fdelaypay numeric
);

create table if not exists t_bd_admindivision (
    fid bigint primary key,
    fcountryid bigint
);

create table if not exists t_tctb_orgtakerelation (
    ftaxorg bigint,
    faccountorg bigint
);

create table if not exists t_perm_roleperm (
    froleid varchar(100),
    fentitynum varchar(100),
    fpermitemid varchar(100)
);
