/*
 * Wraps a native library of Windows file and volume calls behind static Java methods, and turns
 * their failure results into IOExceptions that carry a readable description of the
 * operating-system error. Public methods forward to private native counterparts. Most path-based
 * calls first convert drive-letter and UNC paths to the extended-length form, then check a
 * sentinel result such as 0, -1, -2 or false. On failure, newIOException reads the last error code
 * and path back from the native side. describeError then splits the code into bit fields and looks
 * the parts up in two tables that the static initializer builds. A main method runs the volume,
 * attribute, file information and listing calls against one path.
 */
package com.torlaria.util;

import java.io.File;
import java.io.IOException;
import java.io.StringBufferInputStream;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * All members are static and the class holds no instance state. Its only shared state is the two
 * lookup tables, which are written during class initialization and read by describeError.
 */
public class WinAPI {
    
    /**
     * Share-mode bits for the share argument of createFile. Each is a distinct power of two, so
     * they combine with |; for example, FILE_SHARE_READ | FILE_SHARE_WRITE gives 3.
     */
    public static final int FILE_SHARE_READ = 0x00000001;
    public static final int FILE_SHARE_WRITE = 0x00000002;
    public static final int FILE_SHARE_DELETE = 0x00000004;
    /**
     * File attribute bits for getFileAttributes and setFileAttributes, each a distinct power of
     * two. Test one with a mask, for example (attrs & FILE_ATTRIBUTE_DIRECTORY) != 0 for 0x10.
     * Several of these have the same values as the FILE_SHARE_ bits above, so the two groups only
     * make sense in their own arguments.
     */
    public static final int FILE_ATTRIBUTE_READONLY = 0x00000001;
    public static final int FILE_ATTRIBUTE_HIDDEN = 0x00000002;
    public static final int FILE_ATTRIBUTE_SYSTEM = 0x00000004;
    public static final int FILE_ATTRIBUTE_DIRECTORY = 0x00000010;
    public static final int FILE_ATTRIBUTE_ARCHIVE = 0x00000020;
    public static final int FILE_ATTRIBUTE_DEVICE = 0x00000040;
    public static final int FILE_ATTRIBUTE_NORMAL = 0x00000080;
    public static final int FILE_ATTRIBUTE_TEMPORARY = 0x00000100;
    public static final int FILE_ATTRIBUTE_SPARSE_FILE = 0x00000200;
    public static final int FILE_ATTRIBUTE_REPARSE_POINT = 0x00000400;
    public static final int FILE_ATTRIBUTE_COMPRESSED = 0x00000800;
    public static final int FILE_ATTRIBUTE_OFFLINE = 0x00001000;
    public static final int FILE_ATTRIBUTE_NOT_CONTENT_INDEXED = 0x00002000;


    /**
     * Standard access-right bits for the access argument of createFile. They occupy bits 16 to 20,
     * so they do not overlap the GENERIC_ bits in the top four bits.
     */
    public static final int DELETE = 0x00010000;

    public static final int READ_CONTROL = 0x00020000;

    public static final int TIMEOUT_MILLIS = 30000;

    public static final int WRITE_DAC = 0x00040000;

    public static final int WRITE_OWNER = 0x00080000;

    public static final int SYNCHRONIZE = 0x00100000;

    /**
     * The union of the five rights above: 0x10000 | 0x20000 | 0x40000 | 0x80000 | 0x100000 =
     * 0x1F0000.
     */
    public static final int STANDARD_RIGHTS_ALL = 0x001F0000;

    /**
     * Result codes of getDriveType. They form a plain enumeration from 0 to 6, not bits, so
     * compare them with == instead of masking.
     */
    public static final int DRIVE_UNKNOWN = 0;
    public static final int DRIVE_NO_ROOT_DIR = 1;
    public static final int DRIVE_REMOVABLE = 2;
    public static final int DRIVE_FIXED = 3;
    public static final int DRIVE_REMOTE = 4;
    public static final int DRIVE_CDROM = 5;
    public static final int DRIVE_RAMDISK = 6;
    
    
    /**
     * Indexed by the two severity bits that describeError takes from the top of a code, so every
     * possible index from 0 to 3 has an entry. Entry 0 is never printed because describeError
     * skips severity 0.
     */
    protected static final String[] SEVERITY_NAMES = new String[] {
        "Success",
        "Informational",
        "Warning",
        "Error"
    };
    
    /**
     * Pairs of facility number and display name, which the static initializer copies into
     * facilityNames. Row order does not matter because lookups go through the hash table.
     * describeError prints a facility that has no row here as its number.
     */
    protected static final Object[][] FACILITY_NAMES = new Object[][] {
        { new Integer(8), "Windows" },
        { new Integer(3), "Storage" },
        { new Integer(9), "SSPI" },
        { new Integer(15), "SetupAPI" },
        { new Integer(1), "RPC" },
        { new Integer(7), "Win32" },
        { new Integer(10), "Control" },
        { new Integer(0), "null" },
        { new Integer(14), "MSMQ" },
        { new Integer(13), "Media Server" },
        { new Integer(12), "Internet" },
        { new Integer(4), "ITF" },
        { new Integer(2), "Dispatch" },
        { new Integer(11), "Cert" }
    };
    
    /**
     * Maps an Integer facility number to its name. It is filled from FACILITY_NAMES when the class
     * loads and read by describeError with a freshly boxed Integer, which matches because Integer
     * equality is by value.
     */
    protected static final Hashtable facilityNames = new Hashtable();
    
    /**
     * Pairs of error number and short snake_case name, copied into errorNames at class load. The
     * numbers have gaps and are not fully sorted: a run of 2000s sits before 1200, and 6118 comes
     * before 2000. This is harmless because only hash lookups use them. A number without a row is
     * printed in decimal, and if a number appeared twice the later row would win, since
     * Hashtable.put replaces.
     */
    protected static final Object[][] ERROR_MESSAGES = new Object[][] {
        { new Integer(0), "No Error" },
        { new Integer(1), "invalid_function" },
        { new Integer(2), "file_not_found" },
        { new Integer(3), "path_not_found" },
        { new Integer(4), "too_many_open_files" },
        { new Integer(5), "access_denied" },
        { new Integer(6), "invalid_handle" },
        { new Integer(7), "arena_trashed" },
        { new Integer(8), "not_enough_memory" },
        { new Integer(9), "invalid_block" },
        { new Integer(10), "bad_environment" },
        { new Integer(11), "bad_format" },
        { new Integer(12), "invalid_access" },
        { new Integer(13), "invalid_data" },
        { new Integer(14), "outofmemory" },
        { new Integer(15), "invalid_drive" },
        { new Integer(16), "current_directory" },
        { new Integer(17), "not_same_device" },
        { new Integer(18), "no_more_files" },
        { new Integer(19), "write_protect" },
        { new Integer(20), "bad_unit" },
        { new Integer(21), "not_ready" },
        { new Integer(22), "bad_command" },
        { new Integer(23), "crc" },
        { new Integer(24), "bad_length" },
        { new Integer(25), "seek" },
        { new Integer(26), "not_dos_disk" },
        { new Integer(27), "sector_not_found" },
        { new Integer(28), "out_of_paper" },
        { new Integer(29), "write_fault" },
        { new Integer(30), "read_fault" },
        { new Integer(31), "gen_failure" },
        { new Integer(32), "sharing_violation" },
        { new Integer(33), "lock_violation" },
        { new Integer(34), "wrong_disk" },
        { new Integer(36), "sharing_buffer_exceeded" },
        { new Integer(38), "handle_eof" },
        { new Integer(39), "handle_disk_full" },
        { new Integer(50), "not_supported" },
        { new Integer(51), "rem_not_list" },
        { new Integer(52), "dup_name" },
        { new Integer(53), "bad_netpath" },
        { new Integer(54), "network_busy" },
        { new Integer(55), "dev_not_exist" },
        { new Integer(56), "too_many_cmds" },
        { new Integer(57), "adap_hdw_err" },
        { new Integer(58), "bad_net_resp" },
        { new Integer(59), "unexp_net_err" },
        { new Integer(60), "bad_rem_adap" },
        { new Integer(61), "printq_full" },
        { new Integer(62), "no_spool_space" },
        { new Integer(63), "print_cancelled" },
        { new Integer(64), "netname_deleted" },
        { new Integer(65), "network_access_denied" },
        { new Integer(66), "bad_dev_type" },
        { new Integer(67), "bad_net_name" },
        { new Integer(68), "too_many_names" },
        { new Integer(69), "too_many_sess" },
        { new Integer(70), "sharing_paused" },
        { new Integer(71), "req_not_accep" },
        { new Integer(72), "redir_paused" },
        { new Integer(80), "file_exists" },
        { new Integer(82), "cannot_make" },
        { new Integer(83), "fail_i24" },
        { new Integer(84), "out_of_structures" },
        { new Integer(85), "already_assigned" },
        { new Integer(86), "invalid_password" },
        { new Integer(87), "invalid_parameter" },
        { new Integer(88), "net_write_fault" },
        { new Integer(89), "no_proc_slots" },
        { new Integer(100), "too_many_semaphores" },
        { new Integer(101), "excl_sem_already_owned" },
        { new Integer(102), "sem_is_set" },
        { new Integer(103), "too_many_sem_requests" },
        { new Integer(104), "invalid_at_interrupt_time" },
        { new Integer(105), "sem_owner_died" },
        { new Integer(106), "sem_user_limit" },
        { new Integer(107), "disk_change" },
        { new Integer(108), "drive_locked" },
        { new Integer(109), "broken_pipe" },
        { new Integer(110), "open_failed" },
        { new Integer(111), "buffer_overflow" },
        { new Integer(112), "disk_full" },
        { new Integer(113), "no_more_search_handles" },
        { new Integer(114), "invalid_target_handle" },
        { new Integer(117), "invalid_category" },
        { new Integer(118), "invalid_verify_switch" },
        { new Integer(119), "bad_driver_level" },
        { new Integer(120), "call_not_implemented" },
        { new Integer(121), "sem_timeout" },
        { new Integer(122), "insufficient_buffer" },
        { new Integer(123), "invalid_name" },
        { new Integer(124), "invalid_level" },
        { new Integer(125), "no_volume_label" },
        { new Integer(126), "mod_not_found" },
        { new Integer(127), "proc_not_found" },
        { new Integer(128), "wait_no_children" },
        { new Integer(129), "child_not_complete" },
        { new Integer(130), "direct_access_handle" },
        { new Integer(131), "negative_seek" },
        { new Integer(132), "seek_on_device" },
        { new Integer(133), "is_join_target" },
        { new Integer(134), "is_joined" },
        { new Integer(135), "is_substed" },
        { new Integer(136), "not_joined" },
        { new Integer(137), "not_substed" },
        { new Integer(138), "join_to_join" },
        { new Integer(139), "subst_to_subst" },
        { new Integer(140), "join_to_subst" },
        { new Integer(141), "subst_to_join" },
        { new Integer(142), "busy_drive" },
        { new Integer(143), "same_drive" },
        { new Integer(144), "dir_not_root" },
        { new Integer(145), "dir_not_empty" },
        { new Integer(146), "is_subst_path" },
        { new Integer(147), "is_join_path" },
        { new Integer(148), "path_busy" },
        { new Integer(149), "is_subst_target" },
        { new Integer(150), "system_trace" },
        { new Integer(151), "invalid_event_count" },
        { new Integer(152), "too_many_muxwaiters" },
        { new Integer(153), "invalid_list_format" },
        { new Integer(154), "label_too_long" },
        { new Integer(155), "too_many_tcbs" },
        { new Integer(156), "signal_refused" },
        { new Integer(157), "discarded" },
        { new Integer(158), "not_locked" },
        { new Integer(159), "bad_threadid_addr" },
        { new Integer(160), "bad_arguments" },
        { new Integer(161), "bad_pathname" },
        { new Integer(162), "signal_pending" },
        { new Integer(164), "max_thrds_reached" },
        { new Integer(167), "lock_failed" },
        { new Integer(170), "busy" },
        { new Integer(173), "cancel_violation" },
        { new Integer(174), "atomic_locks_not_supported" },
        { new Integer(180), "invalid_segment_number" },
        { new Integer(182), "invalid_ordinal" },
        { new Integer(183), "already_exists" },
        { new Integer(186), "invalid_flag_number" },
        { new Integer(187), "sem_not_found" },
        { new Integer(188), "invalid_starting_codeseg" },
        { new Integer(189), "invalid_stackseg" },
        { new Integer(190), "invalid_moduletype" },
        { new Integer(191), "invalid_exe_signature" },
        { new Integer(192), "exe_marked_invalid" },
        { new Integer(193), "bad_exe_format" },
        { new Integer(194), "iterated_data_exceeds_64k" },
        { new Integer(195), "invalid_minallocsize" },
        { new Integer(196), "dynlink_from_invalid_ring" },
        { new Integer(197), "iopl_not_enabled" },
        { new Integer(198), "invalid_segdpl" },
        { new Integer(199), "autodataseg_exceeds_64k" },
        { new Integer(200), "ring2seg_must_be_movable" },
        { new Integer(201), "reloc_chain_xeeds_seglim" },
        { new Integer(202), "infloop_in_reloc_chain" },
        { new Integer(203), "envvar_not_found" },
        { new Integer(205), "no_signal_sent" },
        { new Integer(206), "filename_exced_range" },
        { new Integer(207), "ring2_stack_in_use" },
        { new Integer(208), "meta_expansion_too_long" },
        { new Integer(209), "invalid_signal_number" },
        { new Integer(210), "thread_1_inactive" },
        { new Integer(212), "locked" },
        { new Integer(214), "too_many_modules" },
        { new Integer(215), "nesting_not_allowed" },
        { new Integer(216), "exe_machine_type_mismatch" },
        { new Integer(230), "bad_pipe" },
        { new Integer(231), "pipe_busy" },
        { new Integer(232), "no_data" },
        { new Integer(233), "pipe_not_connected" },
        { new Integer(234), "more_data" },
        { new Integer(240), "vc_disconnected" },
        { new Integer(254), "invalid_ea_name" },
        { new Integer(255), "ea_list_inconsistent" },
        { new Integer(259), "no_more_items" },
        { new Integer(266), "cannot_copy" },
        { new Integer(267), "directory" },
        { new Integer(275), "eas_didnt_fit" },
        { new Integer(276), "ea_file_corrupt" },
        { new Integer(277), "ea_table_full" },
        { new Integer(278), "invalid_ea_handle" },
        { new Integer(282), "eas_not_supported" },
        { new Integer(288), "not_owner" },
        { new Integer(298), "too_many_posts" },
        { new Integer(299), "partial_copy" },
        { new Integer(300), "oplock_not_granted" },
        { new Integer(301), "invalid_oplock_protocol" },
        { new Integer(317), "mr_mid_not_found" },
        { new Integer(487), "invalid_address" },
        { new Integer(534), "arithmetic_overflow" },
        { new Integer(535), "pipe_connected" },
        { new Integer(536), "pipe_listening" },
        { new Integer(994), "ea_access_denied" },
        { new Integer(995), "operation_aborted" },
        { new Integer(996), "io_incomplete" },
        { new Integer(997), "io_pending" },
        { new Integer(998), "noaccess" },
        { new Integer(999), "swaperror" },
        { new Integer(1001), "stack_overflow" },
        { new Integer(1002), "invalid_message" },
        { new Integer(1003), "can_not_complete" },
        { new Integer(1004), "invalid_flags" },
        { new Integer(1005), "unrecognized_volume" },
        { new Integer(1006), "file_invalid" },
        { new Integer(1007), "fullscreen_mode" },
        { new Integer(1008), "no_token" },
        { new Integer(1009), "baddb" },
        { new Integer(1010), "badkey" },
        { new Integer(1011), "cantopen" },
        { new Integer(1012), "cantread" },
        { new Integer(1013), "cantwrite" },
        { new Integer(1014), "registry_recovered" },
        { new Integer(1015), "registry_corrupt" },
        { new Integer(1016), "registry_io_failed" },
        { new Integer(1017), "not_registry_file" },
        { new Integer(1018), "key_deleted" },
        { new Integer(1019), "no_log_space" },
        { new Integer(1020), "key_has_children" },
        { new Integer(1021), "child_must_be_volatile" },
        { new Integer(1022), "notify_enum_dir" },
        { new Integer(1051), "dependent_services_running" },
        { new Integer(1052), "invalid_service_control" },
        { new Integer(1053), "service_request_timeout" },
        { new Integer(1054), "service_no_thread" },
        { new Integer(1055), "service_database_locked" },
        { new Integer(1056), "service_already_running" },
        { new Integer(1057), "invalid_service_account" },
        { new Integer(1058), "service_disabled" },
        { new Integer(1059), "circular_dependency" },
        { new Integer(1060), "service_does_not_exist" },
        { new Integer(1061), "service_cannot_accept_ctrl" },
        { new Integer(1062), "service_not_active" },
        { new Integer(1063), "failed_service_controller_connect" },
        { new Integer(1064), "exception_in_service" },
        { new Integer(1065), "database_does_not_exist" },
        { new Integer(1066), "service_specific_error" },
        { new Integer(1067), "process_aborted" },
        { new Integer(1068), "service_dependency_fail" },
        { new Integer(1069), "service_logon_failed" },
        { new Integer(1070), "service_start_hang" },
        { new Integer(1071), "invalid_service_lock" },
        { new Integer(1072), "service_marked_for_delete" },
        { new Integer(1073), "service_exists" },
        { new Integer(1074), "already_running_lkg" },
        { new Integer(1075), "service_dependency_deleted" },
        { new Integer(1076), "boot_already_accepted" },
        { new Integer(1077), "service_never_started" },
        { new Integer(1078), "duplicate_service_name" },
        { new Integer(1079), "different_service_account" },
        { new Integer(1080), "cannot_detect_driver_failure" },
        { new Integer(1081), "cannot_detect_process_abort" },
        { new Integer(1082), "no_recovery_program" },
        { new Integer(1100), "end_of_media" },
        { new Integer(1101), "filemark_detected" },
        { new Integer(1102), "beginning_of_media" },
        { new Integer(1103), "setmark_detected" },
        { new Integer(1104), "no_data_detected" },
        { new Integer(1105), "partition_failure" },
        { new Integer(1106), "invalid_block_length" },
        { new Integer(1107), "device_not_partitioned" },
        { new Integer(1108), "unable_to_lock_media" },
        { new Integer(1109), "unable_to_unload_media" },
        { new Integer(1110), "media_changed" },
        { new Integer(1111), "bus_reset" },
        { new Integer(1112), "no_media_in_drive" },
        { new Integer(1113), "no_unicode_translation" },
        { new Integer(1114), "dll_init_failed" },
        { new Integer(1115), "shutdown_in_progress" },
        { new Integer(1116), "no_shutdown_in_progress" },
        { new Integer(1117), "io_device" },
        { new Integer(1118), "serial_no_device" },
        { new Integer(1119), "irq_busy" },
        { new Integer(1120), "more_writes" },
        { new Integer(1121), "counter_timeout" },
        { new Integer(1122), "floppy_id_mark_not_found" },
        { new Integer(1123), "floppy_wrong_cylinder" },
        { new Integer(1124), "floppy_unknown_error" },
        { new Integer(1125), "floppy_bad_registers" },
        { new Integer(1126), "disk_recalibrate_failed" },
        { new Integer(1127), "disk_operation_failed" },
        { new Integer(1128), "disk_reset_failed" },
        { new Integer(1129), "eom_overflow" },
        { new Integer(1130), "not_enough_server_memory" },
        { new Integer(1131), "possible_deadlock" },
        { new Integer(1132), "mapped_alignment" },
        { new Integer(1140), "set_power_state_vetoed" },
        { new Integer(1141), "set_power_state_failed" },
        { new Integer(1142), "too_many_links" },
        { new Integer(1150), "old_win_version" },
        { new Integer(1151), "app_wrong_os" },
        { new Integer(1152), "single_instance_app" },
        { new Integer(1153), "rmode_app" },
        { new Integer(1154), "invalid_dll" },
        { new Integer(1155), "no_association" },
        { new Integer(1156), "dde_fail" },
        { new Integer(1157), "dll_not_found" },
        { new Integer(1158), "no_more_user_handles" },
        { new Integer(1159), "message_sync_only" },
        { new Integer(1160), "source_element_empty" },
        { new Integer(1161), "destination_element_full" },
        { new Integer(1162), "illegal_element_address" },
        { new Integer(1163), "magazine_not_present" },
        { new Integer(1164), "device_reinitialization_needed" },
        { new Integer(1165), "device_requires_cleaning" },
        { new Integer(1166), "device_door_open" },
        { new Integer(1167), "device_not_connected" },
        { new Integer(1168), "not_found" },
        { new Integer(1169), "no_match" },
        { new Integer(1170), "set_not_found" },
        { new Integer(1171), "point_not_found" },
        { new Integer(1172), "no_tracking_service" },
        { new Integer(1173), "no_volume_id" },
        { new Integer(2108), "connected_other_password" },
        { new Integer(2202), "bad_username" },
        { new Integer(2250), "not_connected" },
        { new Integer(2401), "open_files" },
        { new Integer(2402), "active_connections" },
        { new Integer(2404), "device_in_use" },
        { new Integer(1200), "bad_device" },
        { new Integer(1201), "connection_unavail" },
        { new Integer(1202), "device_already_remembered" },
        { new Integer(1203), "no_net_or_bad_path" },
        { new Integer(1204), "bad_provider" },
        { new Integer(1205), "cannot_open_profile" },
        { new Integer(1206), "bad_profile" },
        { new Integer(1207), "not_container" },
        { new Integer(1208), "extended_error" },
        { new Integer(1209), "invalid_groupname" },
        { new Integer(1210), "invalid_computername" },
        { new Integer(1211), "invalid_eventname" },
        { new Integer(1212), "invalid_domainname" },
        { new Integer(1213), "invalid_servicename" },
        { new Integer(1214), "invalid_netname" },
        { new Integer(1215), "invalid_sharename" },
        { new Integer(1216), "invalid_passwordname" },
        { new Integer(1217), "invalid_messagename" },
        { new Integer(1218), "invalid_messagedest" },
        { new Integer(1219), "session_credential_conflict" },
        { new Integer(1220), "remote_session_limit_exceeded" },
        { new Integer(1221), "dup_domainname" },
        { new Integer(1222), "no_network" },
        { new Integer(1223), "cancelled" },
        { new Integer(1224), "user_mapped_file" },
        { new Integer(1225), "connection_refused" },
        { new Integer(1226), "graceful_disconnect" },
        { new Integer(1227), "address_already_associated" },
        { new Integer(1228), "address_not_associated" },
        { new Integer(1229), "connection_invalid" },
        { new Integer(1230), "connection_active" },
        { new Integer(1231), "network_unreachable" },
        { new Integer(1232), "host_unreachable" },
        { new Integer(1233), "protocol_unreachable" },
        { new Integer(1234), "port_unreachable" },
        { new Integer(1235), "request_aborted" },
        { new Integer(1236), "connection_aborted" },
        { new Integer(1237), "retry" },
        { new Integer(1238), "connection_count_limit" },
        { new Integer(1239), "login_time_restriction" },
        { new Integer(1240), "login_wksta_restriction" },
        { new Integer(1241), "incorrect_address" },
        { new Integer(1242), "already_registered" },
        { new Integer(1243), "service_not_found" },
        { new Integer(1244), "not_authenticated" },
        { new Integer(1245), "not_logged_on" },
        { new Integer(1246), "continue" },
        { new Integer(1247), "already_initialized" },
        { new Integer(1248), "no_more_devices" },
        { new Integer(1249), "no_such_site" },
        { new Integer(1250), "domain_controller_exists" },
        { new Integer(1251), "ds_not_installed" },
        { new Integer(1300), "not_all_assigned" },
        { new Integer(1301), "some_not_mapped" },
        { new Integer(1302), "no_quotas_for_account" },
        { new Integer(1303), "local_user_session_key" },
        { new Integer(1304), "null_lm_password" },
        { new Integer(1305), "unknown_revision" },
        { new Integer(1306), "revision_mismatch" },
        { new Integer(1307), "invalid_owner" },
        { new Integer(1308), "invalid_primary_group" },
        { new Integer(1309), "no_impersonation_token" },
        { new Integer(1310), "cant_disable_mandatory" },
        { new Integer(1311), "no_logon_servers" },
        { new Integer(1312), "no_such_logon_session" },
        { new Integer(1313), "no_such_privilege" },
        { new Integer(1314), "privilege_not_held" },
        { new Integer(1315), "invalid_account_name" },
        { new Integer(1316), "user_exists" },
        { new Integer(1317), "no_such_user" },
        { new Integer(1318), "group_exists" },
        { new Integer(1319), "no_such_group" },
        { new Integer(1320), "member_in_group" },
        { new Integer(1321), "member_not_in_group" },
        { new Integer(1322), "last_admin" },
        { new Integer(1323), "wrong_password" },
        { new Integer(1324), "ill_formed_password" },
        { new Integer(1325), "password_restriction" },
        { new Integer(1326), "logon_failure" },
        { new Integer(1327), "account_restriction" },
        { new Integer(1328), "invalid_logon_hours" },
        { new Integer(1329), "invalid_workstation" },
        { new Integer(1330), "password_expired" },
        { new Integer(1331), "account_disabled" },
        { new Integer(1332), "none_mapped" },
        { new Integer(1333), "too_many_luids_requested" },
        { new Integer(1334), "luids_exhausted" },
        { new Integer(1335), "invalid_sub_authority" },
        { new Integer(1336), "invalid_acl" },
        { new Integer(1337), "invalid_sid" },
        { new Integer(1338), "invalid_security_descr" },
        { new Integer(1340), "bad_inheritance_acl" },
        { new Integer(1341), "server_disabled" },
        { new Integer(1342), "server_not_disabled" },
        { new Integer(1343), "invalid_id_authority" },
        { new Integer(1344), "allotted_space_exceeded" },
        { new Integer(1345), "invalid_group_attributes" },
        { new Integer(1346), "bad_impersonation_level" },
        { new Integer(1347), "cant_open_anonymous" },
        { new Integer(1348), "bad_validation_class" },
        { new Integer(1349), "bad_token_type" },
        { new Integer(1350), "no_security_on_object" },
        { new Integer(1351), "cant_access_domain_info" },
        { new Integer(1352), "invalid_server_state" },
        { new Integer(1353), "invalid_domain_state" },
        { new Integer(1354), "invalid_domain_role" },
        { new Integer(1355), "no_such_domain" },
        { new Integer(1356), "domain_exists" },
        { new Integer(1357), "domain_limit_exceeded" },
        { new Integer(1358), "internal_db_corruption" },
        { new Integer(1359), "internal_error" },
        { new Integer(1360), "generic_not_mapped" },
        { new Integer(1361), "bad_descriptor_format" },
        { new Integer(1362), "not_logon_process" },
        { new Integer(1363), "logon_session_exists" },
        { new Integer(1364), "no_such_package" },
        { new Integer(1365), "bad_logon_session_state" },
        { new Integer(1366), "logon_session_collision" },
        { new Integer(1367), "invalid_logon_type" },
        { new Integer(1368), "cannot_impersonate" },
        { new Integer(1369), "rxact_invalid_state" },
        { new Integer(1370), "rxact_commit_failure" },
        { new Integer(1371), "special_account" },
        { new Integer(1372), "special_group" },
        { new Integer(1373), "special_user" },
        { new Integer(1374), "members_primary_group" },
        { new Integer(1375), "token_already_in_use" },
        { new Integer(1376), "no_such_alias" },
        { new Integer(1377), "member_not_in_alias" },
        { new Integer(1378), "member_in_alias" },
        { new Integer(1379), "alias_exists" },
        { new Integer(1380), "logon_not_granted" },
        { new Integer(1381), "too_many_secrets" },
        { new Integer(1382), "secret_too_long" },
        { new Integer(1383), "internal_db_error" },
        { new Integer(1384), "too_many_context_ids" },
        { new Integer(1385), "logon_type_not_granted" },
        { new Integer(1386), "nt_cross_encryption_required" },
        { new Integer(1387), "no_such_member" },
        { new Integer(1388), "invalid_member" },
        { new Integer(1389), "too_many_sids" },
        { new Integer(1390), "lm_cross_encryption_required" },
        { new Integer(1391), "no_inheritance" },
        { new Integer(1392), "file_corrupt" },
        { new Integer(1393), "disk_corrupt" },
        { new Integer(1394), "no_user_session_key" },
        { new Integer(1395), "license_quota_exceeded" },
        { new Integer(1400), "invalid_window_handle" },
        { new Integer(1401), "invalid_menu_handle" },
        { new Integer(1402), "invalid_cursor_handle" },
        { new Integer(1403), "invalid_accel_handle" },
        { new Integer(1404), "invalid_hook_handle" },
        { new Integer(1405), "invalid_dwp_handle" },
        { new Integer(1406), "tlw_with_wschild" },
        { new Integer(1407), "cannot_find_wnd_class" },
        { new Integer(1408), "window_of_other_thread" },
        { new Integer(1409), "hotkey_already_registered" },
        { new Integer(1410), "class_already_exists" },
        { new Integer(1411), "class_does_not_exist" },
        { new Integer(1412), "class_has_windows" },
        { new Integer(1413), "invalid_index" },
        { new Integer(1414), "invalid_icon_handle" },
        { new Integer(1415), "private_dialog_index" },
        { new Integer(1416), "listbox_id_not_found" },
        { new Integer(1417), "no_wildcard_characters" },
        { new Integer(1418), "clipboard_not_open" },
        { new Integer(1419), "hotkey_not_registered" },
        { new Integer(1420), "window_not_dialog" },
        { new Integer(1421), "control_id_not_found" },
        { new Integer(1422), "invalid_combobox_message" },
        { new Integer(1423), "window_not_combobox" },
        { new Integer(1424), "invalid_edit_height" },
        { new Integer(1425), "dc_not_found" },
        { new Integer(1426), "invalid_hook_filter" },
        { new Integer(1427), "invalid_filter_proc" },
        { new Integer(1428), "hook_needs_hmod" },
        { new Integer(1429), "global_only_hook" },
        { new Integer(1430), "journal_hook_set" },
        { new Integer(1431), "hook_not_installed" },
        { new Integer(1432), "invalid_lb_message" },
        { new Integer(1433), "setcount_on_bad_lb" },
        { new Integer(1434), "lb_without_tabstops" },
        { new Integer(1435), "destroy_object_of_other_thread" },
        { new Integer(1436), "child_window_menu" },
        { new Integer(1437), "no_system_menu" },
        { new Integer(1438), "invalid_msgbox_style" },
        { new Integer(1439), "invalid_spi_value" },
        { new Integer(1440), "screen_already_locked" },
        { new Integer(1441), "hwnds_have_diff_parent" },
        { new Integer(1442), "not_child_window" },
        { new Integer(1443), "invalid_gw_command" },
        { new Integer(1444), "invalid_thread_id" },
        { new Integer(1445), "non_mdichild_window" },
        { new Integer(1446), "popup_already_active" },
        { new Integer(1447), "no_scrollbars" },
        { new Integer(1448), "invalid_scrollbar_range" },
        { new Integer(1449), "invalid_showwin_command" },
        { new Integer(1450), "no_system_resources" },
        { new Integer(1451), "nonpaged_system_resources" },
        { new Integer(1452), "paged_system_resources" },
        { new Integer(1453), "working_set_quota" },
        { new Integer(1454), "pagefile_quota" },
        { new Integer(1455), "commitment_limit" },
        { new Integer(1456), "menu_item_not_found" },
        { new Integer(1457), "invalid_keyboard_handle" },
        { new Integer(1458), "hook_type_not_allowed" },
        { new Integer(1459), "requires_interactive_windowstation" },
        { new Integer(1460), "timeout" },
        { new Integer(1461), "invalid_monitor_handle" },
        { new Integer(1500), "eventlog_file_corrupt" },
        { new Integer(1501), "eventlog_cant_start" },
        { new Integer(1502), "log_file_full" },
        { new Integer(1503), "eventlog_file_changed" },
        { new Integer(1601), "install_service" },
        { new Integer(1602), "install_userexit" },
        { new Integer(1603), "install_failure" },
        { new Integer(1604), "install_suspend" },
        { new Integer(1605), "unknown_product" },
        { new Integer(1606), "unknown_feature" },
        { new Integer(1607), "unknown_component" },
        { new Integer(1608), "unknown_property" },
        { new Integer(1609), "invalid_handle_state" },
        { new Integer(1610), "bad_configuration" },
        { new Integer(1611), "index_absent" },
        { new Integer(1612), "install_source_absent" },
        { new Integer(1613), "bad_database_version" },
        { new Integer(1614), "product_uninstalled" },
        { new Integer(1615), "bad_query_syntax" },
        { new Integer(1616), "invalid_field" },
        { new Integer(1700), "rpc_s_invalid_string_binding" },
        { new Integer(1701), "rpc_s_wrong_kind_of_binding" },
        { new Integer(1702), "rpc_s_invalid_binding" },
        { new Integer(1703), "rpc_s_protseq_not_supported" },
        { new Integer(1704), "rpc_s_invalid_rpc_protseq" },
        { new Integer(1705), "rpc_s_invalid_string_uuid" },
        { new Integer(1706), "rpc_s_invalid_endpoint_format" },
        { new Integer(1707), "rpc_s_invalid_net_addr" },
        { new Integer(1708), "rpc_s_no_endpoint_found" },
        { new Integer(1709), "rpc_s_invalid_timeout" },
        { new Integer(1710), "rpc_s_object_not_found" },
        { new Integer(1711), "rpc_s_already_registered" },
        { new Integer(1712), "rpc_s_type_already_registered" },
        { new Integer(1713), "rpc_s_already_listening" },
        { new Integer(1714), "rpc_s_no_protseqs_registered" },
        { new Integer(1715), "rpc_s_not_listening" },
        { new Integer(1716), "rpc_s_unknown_mgr_type" },
        { new Integer(1717), "rpc_s_unknown_if" },
        { new Integer(1718), "rpc_s_no_bindings" },
        { new Integer(1719), "rpc_s_no_protseqs" },
        { new Integer(1720), "rpc_s_cant_create_endpoint" },
        { new Integer(1721), "rpc_s_out_of_resources" },
        { new Integer(1722), "rpc_s_server_unavailable" },
        { new Integer(1723), "rpc_s_server_too_busy" },
        { new Integer(1724), "rpc_s_invalid_network_options" },
        { new Integer(1725), "rpc_s_no_call_active" },
        { new Integer(1726), "rpc_s_call_failed" },
        { new Integer(1727), "rpc_s_call_failed_dne" },
        { new Integer(1728), "rpc_s_protocol_error" },
        { new Integer(1730), "rpc_s_unsupported_trans_syn" },
        { new Integer(1732), "rpc_s_unsupported_type" },
        { new Integer(1733), "rpc_s_invalid_tag" },
        { new Integer(1734), "rpc_s_invalid_bound" },
        { new Integer(1735), "rpc_s_no_entry_name" },
        { new Integer(1736), "rpc_s_invalid_name_syntax" },
        { new Integer(1737), "rpc_s_unsupported_name_syntax" },
        { new Integer(1739), "rpc_s_uuid_no_address" },
        { new Integer(1740), "rpc_s_duplicate_endpoint" },
        { new Integer(1741), "rpc_s_unknown_authn_type" },
        { new Integer(1742), "rpc_s_max_calls_too_small" },
        { new Integer(1743), "rpc_s_string_too_long" },
        { new Integer(1744), "rpc_s_protseq_not_found" },
        { new Integer(1745), "rpc_s_procnum_out_of_range" },
        { new Integer(1746), "rpc_s_binding_has_no_auth" },
        { new Integer(1747), "rpc_s_unknown_authn_service" },
        { new Integer(1748), "rpc_s_unknown_authn_level" },
        { new Integer(1749), "rpc_s_invalid_auth_identity" },
        { new Integer(1750), "rpc_s_unknown_authz_service" },
        { new Integer(1751), "ept_s_invalid_entry" },
        { new Integer(1752), "ept_s_cant_perform_op" },
        { new Integer(1753), "ept_s_not_registered" },
        { new Integer(1754), "rpc_s_nothing_to_export" },
        { new Integer(1755), "rpc_s_incomplete_name" },
        { new Integer(1756), "rpc_s_invalid_vers_option" },
        { new Integer(1757), "rpc_s_no_more_members" },
        { new Integer(1758), "rpc_s_not_all_objs_unexported" },
        { new Integer(1759), "rpc_s_interface_not_found" },
        { new Integer(1760), "rpc_s_entry_already_exists" },
        { new Integer(1761), "rpc_s_entry_not_found" },
        { new Integer(1762), "rpc_s_name_service_unavailable" },
        { new Integer(1763), "rpc_s_invalid_naf_id" },
        { new Integer(1764), "rpc_s_cannot_support" },
        { new Integer(1765), "rpc_s_no_context_available" },
        { new Integer(1766), "rpc_s_internal_error" },
        { new Integer(1767), "rpc_s_zero_divide" },
        { new Integer(1768), "rpc_s_address_error" },
        { new Integer(1769), "rpc_s_fp_div_zero" },
        { new Integer(1770), "rpc_s_fp_underflow" },
        { new Integer(1771), "rpc_s_fp_overflow" },
        { new Integer(1772), "rpc_x_no_more_entries" },
        { new Integer(1773), "rpc_x_ss_char_trans_open_fail" },
        { new Integer(1774), "rpc_x_ss_char_trans_short_file" },
        { new Integer(1775), "rpc_x_ss_in_null_context" },
        { new Integer(1777), "rpc_x_ss_context_damaged" },
        { new Integer(1778), "rpc_x_ss_handles_mismatch" },
        { new Integer(1779), "rpc_x_ss_cannot_get_call_handle" },
        { new Integer(1780), "rpc_x_null_ref_pointer" },
        { new Integer(1781), "rpc_x_enum_value_out_of_range" },
        { new Integer(1782), "rpc_x_byte_count_too_small" },
        { new Integer(1783), "rpc_x_bad_stub_data" },
        { new Integer(1784), "invalid_user_buffer" },
        { new Integer(1785), "unrecognized_media" },
        { new Integer(1786), "no_trust_lsa_secret" },
        { new Integer(1787), "no_trust_sam_account" },
        { new Integer(1788), "trusted_domain_failure" },
        { new Integer(1789), "trusted_relationship_failure" },
        { new Integer(1790), "trust_failure" },
        { new Integer(1791), "rpc_s_call_in_progress" },
        { new Integer(1792), "netlogon_not_started" },
        { new Integer(1793), "account_expired" },
        { new Integer(1794), "redirector_has_open_handles" },
        { new Integer(1795), "printer_driver_already_installed" },
        { new Integer(1796), "unknown_port" },
        { new Integer(1797), "unknown_printer_driver" },
        { new Integer(1798), "unknown_printprocessor" },
        { new Integer(1799), "invalid_separator_file" },
        { new Integer(1800), "invalid_priority" },
        { new Integer(1801), "invalid_printer_name" },
        { new Integer(1802), "printer_already_exists" },
        { new Integer(1803), "invalid_printer_command" },
        { new Integer(1804), "invalid_datatype" },
        { new Integer(1805), "invalid_environment" },
        { new Integer(1806), "rpc_s_no_more_bindings" },
        { new Integer(1807), "nologon_interdomain_trust_account" },
        { new Integer(1808), "nologon_workstation_trust_account" },
        { new Integer(1809), "nologon_server_trust_account" },
        { new Integer(1810), "domain_trust_inconsistent" },
        { new Integer(1811), "server_has_open_handles" },
        { new Integer(1812), "resource_data_not_found" },
        { new Integer(1813), "resource_type_not_found" },
        { new Integer(1814), "resource_name_not_found" },
        { new Integer(1815), "resource_lang_not_found" },
        { new Integer(1816), "not_enough_quota" },
        { new Integer(1817), "rpc_s_no_interfaces" },
        { new Integer(1818), "rpc_s_call_cancelled" },
        { new Integer(1819), "rpc_s_binding_incomplete" },
        { new Integer(1820), "rpc_s_comm_failure" },
        { new Integer(1821), "rpc_s_unsupported_authn_level" },
        { new Integer(1822), "rpc_s_no_princ_name" },
        { new Integer(1823), "rpc_s_not_rpc_error" },
        { new Integer(1824), "rpc_s_uuid_local_only" },
        { new Integer(1825), "rpc_s_sec_pkg_error" },
        { new Integer(1826), "rpc_s_not_cancelled" },
        { new Integer(1827), "rpc_x_invalid_es_action" },
        { new Integer(1828), "rpc_x_wrong_es_version" },
        { new Integer(1829), "rpc_x_wrong_stub_version" },
        { new Integer(1830), "rpc_x_invalid_pipe_object" },
        { new Integer(1831), "rpc_x_wrong_pipe_order" },
        { new Integer(1832), "rpc_x_wrong_pipe_version" },
        { new Integer(1898), "rpc_s_group_member_not_found" },
        { new Integer(1899), "ept_s_cant_create" },
        { new Integer(1900), "rpc_s_invalid_object" },
        { new Integer(1901), "invalid_time" },
        { new Integer(1902), "invalid_form_name" },
        { new Integer(1903), "invalid_form_size" },
        { new Integer(1904), "already_waiting" },
        { new Integer(1905), "printer_deleted" },
        { new Integer(1906), "invalid_printer_state" },
        { new Integer(1907), "password_must_change" },
        { new Integer(1908), "domain_controller_not_found" },
        { new Integer(1909), "account_locked_out" },
        { new Integer(1910), "or_invalid_oxid" },
        { new Integer(1911), "or_invalid_oid" },
        { new Integer(1912), "or_invalid_set" },
        { new Integer(1913), "rpc_s_send_incomplete" },
        { new Integer(1914), "rpc_s_invalid_async_handle" },
        { new Integer(1915), "rpc_s_invalid_async_call" },
        { new Integer(1916), "rpc_x_pipe_closed" },
        { new Integer(1917), "rpc_x_pipe_discipline_error" },
        { new Integer(1918), "rpc_x_pipe_empty" },
        { new Integer(1919), "no_sitename" },
        { new Integer(1920), "cant_access_file" },
        { new Integer(1921), "cant_resolve_filename" },
        { new Integer(1922), "ds_membership_evaluated_locally" },
        { new Integer(1923), "ds_no_attribute_or_value" },
        { new Integer(1924), "ds_invalid_attribute_syntax" },
        { new Integer(1925), "ds_attribute_type_undefined" },
        { new Integer(1926), "ds_attribute_or_value_exists" },
        { new Integer(1927), "ds_busy" },
        { new Integer(1928), "ds_unavailable" },
        { new Integer(1929), "ds_no_rids_allocated" },
        { new Integer(1930), "ds_no_more_rids" },
        { new Integer(1931), "ds_incorrect_role_owner" },
        { new Integer(1932), "ds_ridmgr_init_error" },
        { new Integer(1933), "ds_obj_class_violation" },
        { new Integer(1934), "ds_cant_on_non_leaf" },
        { new Integer(1935), "ds_cant_on_rdn" },
        { new Integer(1936), "ds_cant_mod_obj_class" },
        { new Integer(1937), "ds_cross_dom_move_error" },
        { new Integer(1938), "ds_gc_not_available" },
        { new Integer(6118), "no_browser_servers_found" },
        { new Integer(2000), "invalid_pixel_format" },
        { new Integer(2001), "bad_driver" },
        { new Integer(2002), "invalid_window_style" },
        { new Integer(2003), "metafile_not_supported" },
        { new Integer(2004), "transform_not_supported" },
        { new Integer(2005), "clipping_not_supported" },
        { new Integer(2300), "invalid_cmm" },
        { new Integer(2301), "invalid_profile" },
        { new Integer(2302), "tag_not_found" },
        { new Integer(2303), "tag_not_present" },
        { new Integer(2304), "duplicate_tag" },
        { new Integer(2305), "profile_not_associated_with_device" },
        { new Integer(2306), "profile_not_found" },
        { new Integer(2307), "invalid_colorspace" },
        { new Integer(2308), "icm_not_enabled" },
        { new Integer(2309), "deleting_icm_xform" },
        { new Integer(2310), "invalid_transform" },
        { new Integer(3000), "unknown_print_monitor" },
        { new Integer(3001), "printer_driver_in_use" },
        { new Integer(3002), "spool_file_not_found" },
        { new Integer(3003), "spl_no_startdoc" },
        { new Integer(3004), "spl_no_addjob" },
        { new Integer(3005), "print_processor_already_installed" },
        { new Integer(3006), "print_monitor_already_installed" },
        { new Integer(3007), "invalid_print_monitor" },
        { new Integer(3008), "print_monitor_in_use" },
        { new Integer(3009), "printer_has_jobs_queued" },
        { new Integer(3010), "success_reboot_required" },
        { new Integer(3011), "success_restart_required" },
        { new Integer(4000), "wins_internal" },
        { new Integer(4001), "can_not_del_local_wins" },
        { new Integer(4002), "static_init" },
        { new Integer(4003), "inc_backup" },
        { new Integer(4004), "full_backup" },
        { new Integer(4005), "rec_non_existent" },
        { new Integer(4006), "rpl_not_allowed" },
        { new Integer(4100), "dhcp_address_conflict" },
        { new Integer(4200), "wmi_guid_not_found" },
        { new Integer(4201), "wmi_instance_not_found" },
        { new Integer(4202), "wmi_itemid_not_found" },
        { new Integer(4203), "wmi_try_again" },
        { new Integer(4204), "wmi_dp_not_found" },
        { new Integer(4205), "wmi_unresolved_instance_ref" },
        { new Integer(4206), "wmi_already_enabled" },
        { new Integer(4207), "wmi_guid_disconnected" },
        { new Integer(4208), "wmi_server_unavailable" },
        { new Integer(4209), "wmi_dp_failed" },
        { new Integer(4210), "wmi_invalid_mof" },
        { new Integer(4211), "wmi_invalid_reginfo" },
        { new Integer(4300), "invalid_media" },
        { new Integer(4301), "invalid_library" },
        { new Integer(4302), "invalid_media_pool" },
        { new Integer(4303), "drive_media_mismatch" },
        { new Integer(4304), "media_offline" },
        { new Integer(4305), "library_offline" },
        { new Integer(4306), "empty" },
        { new Integer(4307), "not_empty" },
        { new Integer(4308), "media_unavailable" },
        { new Integer(4309), "resource_disabled" },
        { new Integer(4310), "invalid_cleaner" },
        { new Integer(4311), "unable_to_clean" },
        { new Integer(4312), "object_not_found" },
        { new Integer(4313), "database_failure" },
        { new Integer(4314), "database_full" },
        { new Integer(4315), "media_incompatible" },
        { new Integer(4316), "resource_not_present" },
        { new Integer(4317), "invalid_operation" },
        { new Integer(4318), "media_not_available" },
        { new Integer(4319), "device_not_available" },
        { new Integer(4320), "request_refused" },
        { new Integer(4350), "file_offline" },
        { new Integer(4351), "remote_storage_not_active" },
        { new Integer(4352), "remote_storage_media_error" },
        { new Integer(4390), "not_a_reparse_point" },
        { new Integer(4391), "reparse_attribute_conflict" },
        { new Integer(5001), "dependent_resource_exists" },
        { new Integer(5002), "dependency_not_found" },
        { new Integer(5003), "dependency_already_exists" },
        { new Integer(5004), "resource_not_online" },
        { new Integer(5005), "host_node_not_available" },
        { new Integer(5006), "resource_not_available" },
        { new Integer(5007), "resource_not_found" },
        { new Integer(5008), "shutdown_cluster" },
        { new Integer(5009), "cant_evict_active_node" },
        { new Integer(5010), "object_already_exists" },
        { new Integer(5011), "object_in_list" },
        { new Integer(5012), "group_not_available" },
        { new Integer(5013), "group_not_found" },
        { new Integer(5014), "group_not_online" },
        { new Integer(5015), "host_node_not_resource_owner" },
        { new Integer(5016), "host_node_not_group_owner" },
        { new Integer(5017), "resmon_create_failed" },
        { new Integer(5018), "resmon_online_failed" },
        { new Integer(5019), "resource_online" },
        { new Integer(5020), "quorum_resource" },
        { new Integer(5021), "not_quorum_capable" },
        { new Integer(5022), "cluster_shutting_down" },
        { new Integer(5023), "invalid_state" },
        { new Integer(5024), "resource_properties_stored" },
        { new Integer(5025), "not_quorum_class" },
        { new Integer(5026), "core_resource" },
        { new Integer(5027), "quorum_resource_online_failed" },
        { new Integer(5028), "quorumlog_open_failed" },
        { new Integer(5029), "clusterlog_corrupt" },
        { new Integer(5030), "clusterlog_record_exceeds_maxsize" },
        { new Integer(5031), "clusterlog_exceeds_maxsize" },
        { new Integer(5032), "clusterlog_chkpoint_not_found" },
        { new Integer(5033), "clusterlog_not_enough_space" },
        { new Integer(6000), "encryption_failed" },
        { new Integer(6001), "decryption_failed" },
        { new Integer(6002), "file_encrypted" },
        { new Integer(6003), "no_recovery_policy" },
        { new Integer(6004), "no_efs" },
        { new Integer(6005), "wrong_efs" },
        { new Integer(6006), "no_user_keys" },
        { new Integer(6007), "file_not_encrypted" },
        { new Integer(6008), "not_export_format" }
    };

    /**
     * Maps an error number to its name. describeError keys it by the low 16 bits of a code, so a
     * full 32-bit code is matched on that part only.
     */
    protected static final Hashtable errorNames = new Hashtable();

    /**
     * Generic access bits for createFile's access argument, in the top four bits. GENERIC_READ,
     * 0x80000000, is negative as a Java int (-2147483648). That has no effect when the bits are
     * combined with | and passed straight through.
     */
    public static final int GENERIC_READ      = 0X80000000;
    public static final int GENERIC_WRITE     = 0X40000000;
    public static final int GENERIC_EXECUTE   = 0X20000000;
    public static final int GENERIC_ALL       = 0X10000000;

    /**
     * Creation dispositions for createFile. They are mutually exclusive values from 1 to 5, not
     * bits, so exactly one is passed.
     */
    public static final int CREATE_NEW        = 1;
    public static final int CREATE_ALWAYS     = 2;
    public static final int OPEN_EXISTING     = 3;
    public static final int OPEN_ALWAYS       = 4;
    public static final int TRUNCATE_EXISTING = 5;

    /**
     * Flag bits for createFile's flags argument. They use the same numbers as the GENERIC_
     * constants (FILE_FLAG_WRITE_THROUGH equals GENERIC_READ), so each group only has meaning in
     * its own argument. The FILE_ATTRIBUTE_ bits are all below 0x4000 and do not overlap these.
     */
    public static final int FILE_FLAG_WRITE_THROUGH         = 0X80000000;
    public static final int FILE_FLAG_OVERLAPPED            = 0X40000000;
    public static final int FILE_FLAG_NO_BUFFERING          = 0X20000000;
    public static final int FILE_FLAG_RANDOM_ACCESS         = 0X10000000;
    public static final int FILE_FLAG_SEQUENTIAL_SCAN       = 0X08000000;
    public static final int FILE_FLAG_DELETE_ON_CLOSE       = 0X04000000;
    public static final int FILE_FLAG_BACKUP_SEMANTICS      = 0X02000000;
    public static final int FILE_FLAG_POSIX_SEMANTICS       = 0X01000000;
    public static final int FILE_FLAG_OPEN_REPARSE_POINT    = 0X00200000;
    public static final int FILE_FLAG_OPEN_NO_RECALL        = 0X00100000;

    /**
     * Volume flag bits reported in VolumeInfo.flags; main tests each one with a mask. They are not
     * listed in numeric order: 0x1 is case sensitivity and 0x2 is case preservation.
     */
    public static final int FS_CASE_IS_PRESERVED = 0x2;
    public static final int FS_CASE_SENSITIVE = 0x1;
    public static final int FS_UNICODE_STORED_ON_DISK = 0x4;
    public static final int FS_PERSISTENT_ACLS = 0x8;
    public static final int FS_FILE_COMPRESSION = 0x10;
    public static final int FS_VOL_IS_COMPRESSED = 0x8000;
    /**
     * The zero value for any bit-set argument when no flag is wanted, such as createFile's flags.
     */
    public static final int FLAG_NONE = 0x0;
    
    /**
     * Move methods for setFilePointer, choosing whether distanceToMove counts from the start, the
     * current position or the end. getFilePointer relies on SEEK_CURRENT with a distance of 0.
     */
    public static final int SEEK_BEGIN        = 0;
    public static final int SEEK_CURRENT      = 1;
    public static final int SEEK_END          = 2;
    
    
    static {
        // Loads the library that implements every private native method below. This runs before
        // the tables are filled, so if loading throws, class initialization fails and every later
        // use of the class fails too.
        System.loadLibrary("winapi");

        // Copies each facility pair into the hash table, keyed by the Integer objects from the
        // array, which later lookups match by value.
        for( int i = 0; i < FACILITY_NAMES.length; i++ ) {
            facilityNames.put(FACILITY_NAMES[i][0], FACILITY_NAMES[i][1]);
        }
        
        // Copies the error names in the same way; from then on describeError reads only
        // errorNames, not the array.
        for( int i = 0; i < ERROR_MESSAGES.length; i++ ) {
            errorNames.put(ERROR_MESSAGES[i][0], ERROR_MESSAGES[i][1]);
        }
    }
    
    /**
     * Returns the native result without throwing, so the caller must check for false. No
     * last-error description is produced on this path.
     */
    public static boolean closeHandle(long handle){
        return _CloseHandle(handle);
    }
    
    /**
     * Converts the path to extended form, then reports success only as a boolean. A false result
     * comes with no exception or error text.
     */
    public static boolean createDirectory( String pathname ) {
        return _CreateDirectory( toExtendedPath(pathname) );
    }

    /**
     * Opens or creates a file and returns a native handle as a long. The caller passes the handle
     * to readFile, writeFile, setFilePointer and flushFileBuffers, and finally to closeHandle. The
     * access, share, creationDisposition and flags arguments take the access, FILE_SHARE_,
     * disposition and FILE_FLAG_ constants, and they reach the native call unchanged.
     */
    public static long createFile(String fileName, int access, int share, int creationDisposition, int flags) throws IOException {
        // Checked here so a null name fails with a message naming the argument. Without this
        // check, toExtendedPath would throw its own NullPointerException from startsWith.
        if (fileName == null) throw new NullPointerException("Filename");
        long handle = _CreateFile(toExtendedPath(fileName), access, share, creationDisposition, flags);
        // A handle of 0 is the native failure signal. The exception is built straight away so no
        // other native call runs before the last error is read.
        if( handle == 0 ) {
            throw newIOException("creating file");
        }
        return handle;
    }

    /**
     * Converts the path to extended form and, like createDirectory, returns a boolean without
     * throwing.
     */
    public static boolean deleteFile(String pathName) {
        return _DeleteFile(toExtendedPath(pathName));
    }

    /**
     * Sends a control request to the device behind the handle, passing the two byte arrays to the
     * native call, and returns its int result. Only -1 is treated as failure; any other value,
     * including other negatives, is returned as is.
     */
    public static int deviceIoControl(long handle, int data1, byte[] data2, byte[] data3) throws IOException {
        int i = _DeviceIoControl(handle, data1, data2, data3);
        if (i == -1) {
            // The handle is cast to int before formatting, so only its low 32 bits appear in the
            // message; for example, a handle of 0x1000001F4 shows as 1f4.
            throw newIOException(new StringBuffer().append("device I/O control for ").append(Integer.toHexString((int) handle)).toString());
        }
        return i;
    }
    
    /**
     * Converts a native file time to Java milliseconds. The count is in 100-nanosecond units, so
     * dividing by 10000 gives milliseconds, and subtracting the fixed offset moves the origin from
     * the native epoch to the Java epoch. Zero stays zero, so an unset time reads as 0 instead of
     * a large negative value.
     */
    protected static long fileTimeToMillis(long timestamp) {
        // Example: 116444736010000000 / 10000 = 11644473601000, minus 11644473600000 gives 1000
        // ms, one second after the Java epoch. Integer division drops any remainder below a
        // millisecond.
        return timestamp == 0 ? 0 : timestamp / 10000 - 11644473600000L;
    }

    /**
     * Unlike closeHandle, this throws when the native call returns false, so a failed flush cannot
     * pass unnoticed.
     */
    public static void flushFileBuffers(long handle) throws IOException {
        if (!_FlushFileBuffers(handle)) {
            throw newIOException("flushing file buffers");
        }
    }

    /**
     * Moves by zero from the current position, which returns the position without changing it. A
     * failure uses the "getting file pointer" message because the distance is 0.
     */
    public static long getFilePointer( long handle ) throws IOException {
        return setFilePointer(handle, 0, SEEK_CURRENT);
    }

    /**
     * Both names reach the native call exactly as given, without extended-path conversion, and
     * failure shows only in the boolean result.
     */
    public static boolean moveFile(String oldFileName, String newFileName) {
        return _MoveFile(oldFileName, newFileName);
    }

    /**
     * Reads up to length bytes into buffer starting at offset and returns the count from the
     * native call. Only -2 becomes an IOException; other values, including 0 or -1, reach the
     * caller unchanged.
     */
    public static int readFile(long handle, byte[] buffer, int offset, int length) throws IOException {
        int bytesRead = _ReadFile(handle, buffer, offset, length);
        if( bytesRead == -2 ) {
            throw newIOException(new StringBuffer().append("reading from ").append(Integer.toHexString((int) handle)).toString());
        }
        return bytesRead;
    }

    /**
     * Converts the path to extended form, then returns a boolean without throwing, as
     * createDirectory does.
     */
    public static boolean removeDirectory( String pathname ) {
        return _RemoveDirectory(toExtendedPath(pathname));
    }

    /**
     * Moves the position of the handle by distanceToMove according to moveMethod, one of the SEEK_
     * constants, and returns the resulting position from the native call. A result of -1 is the
     * failure signal.
     */
    public static long setFilePointer( long handle, long distanceToMove, int moveMethod ) throws IOException {
        long pointer = _SetFilePointer(handle, distanceToMove, moveMethod);
        if (pointer == -1) {
            // A zero distance is the form getFilePointer uses, so the message describes reading
            // the position; any other distance describes a move. A call passing 0 with SEEK_BEGIN
            // or SEEK_END also gets the "getting" wording.
            if (distanceToMove == 0) {
                throw newIOException("getting file pointer");
            }
            throw newIOException("setting file pointer");
        }
        return pointer;
    }

    /**
     * Writes length bytes from buffer starting at offset and returns the count the native call
     * reports. As in readFile, only -2 counts as failure, so callers that need every byte written
     * can compare the returned count with length.
     */
    public static int writeFile(long handle, byte[] buffer, int offset, int length) throws IOException {
        int written = _WriteFile(handle, buffer, offset, length);
        if (written == -2) {
            throw newIOException(new StringBuffer().append("writing to ").append(Integer.toHexString((int) handle)).toString());
        }
        return written;
    }

    /**
     * Native entry points implemented by the library loaded in the static block; the methods of
     * this class add path conversion and error checks around them. Any signature change here must
     * be matched on the native side, because JNI binds by class, method name and parameter types.
     */
    private static native boolean _CloseHandle(long handle);
    private static native boolean _CreateDirectory(String pathname);
    private static native long _CreateFile (String fileName, int access, int share, int creationDisposition, int flags);
    private static native boolean _DeleteFile (String pathName);
    private static native int _DeviceIoControl (long handle, int data1, byte[] data2, byte[] data3);
    private static native boolean _FlushFileBuffers(long handle);
    private static native String _GetCurrentDirectory();
    private static native int _GetDriveType(String rootPath);
    private static native int _GetFileAttributes(String fileName);
    /**
     * Fills the fields of the FileInfo it is given. getFileInformation then rewrites the three
     * time fields, so they hold raw native file times only until that conversion.
     */
    private static native boolean _GetFileInformation(String fileName, FileInfo info);
    private static native Vector _GetFileList(String wildCard);
    private static native long _GetFileSize(String fileName);
    /**
     * newIOException and describeError read this and _GetLastErrorPath right after a failed call
     * to build the exception text.
     */
    private static native int _GetLastError();
    private static native char[] _GetLastErrorPath();
    private static native int _GetLogicalDrives();
    /**
     * After this call, main prints the volumeName, filesystemName, volumeSerialNumber,
     * maxFilenameLength and flags fields of the VolumeInfo passed in.
     */
    private static native boolean _GetVolumeInformation(String rootPathName, VolumeInfo volumeInfo);
    private static native boolean _MoveFile(String oldFileName, String newFileName);
    private static native int _ReadFile(long handle, byte[] buffer, int offset, int length);
    private static native boolean _RemoveDirectory(String pathname);
    private static native boolean _SetFileAttributes(String fileName, int attributes);
    private static native long _SetFilePointer(long handle, long distanceToMove, int moveMethod);
    private static native int _WriteFile(long handle, byte[] buffer, int offset, int length);
    
    /**
     * Formats a text description of the given OS error code.
     */
    protected static String describeError(int code) {
        // The top two bits give the severity, 0 to 3. The unsigned shift stops a negative code
        // from spreading its sign into the result, and the mask keeps exactly two bits. For
        // 0x80070005 (int -2147024891) the severity is 2.
        int severity = (code >>> 30) & 3;
        // Bit 29 is reported as ",C" when set; for 0x80070005 it is clear.
        boolean customerReserved = ((code >>> 29) & 1) != 0;
        // Bits 16 to 27 give the facility, 0 to 4095. For 0x80070005 this is 7, which the table
        // names Win32.
        int facility = (code >>> 16) & 0xfff;
        // The low 16 bits are the number looked up in errorNames. For 0x80070005 this is 5, giving
        // OSErr(-2147024891,Warning,fac=Win32,code=access_denied) before any path. A plain code of
        // 5 has zero severity and facility and gives OSErr(5,code=access_denied).
        int signature = code & 0xffff;
        StringBuffer desc = new StringBuffer();
        desc.append("OSErr(").append(code);
        // The two-bit mask keeps severity within SEVERITY_NAMES's four entries; severity 0 adds
        // nothing.
        if( severity > 0 ) desc.append(',').append(SEVERITY_NAMES[severity]);
        if( customerReserved ) desc.append(",C");
        // A zero facility adds nothing. A nonzero facility without a table row is printed in
        // decimal, for example fac=100.
        if( facility > 0 ) {
            desc.append(",fac=");
            String facname = (String) facilityNames.get(new Integer(facility));
            if( facname != null ) {
                desc.append(facname);
            }
            else {
                desc.append(facility);
            }
        }
        desc.append(",code=");
        // The freshly boxed signature finds the entry added by the static block because Integer
        // keys compare by value. An unlisted signature such as 3500 prints as code=3500.
        String errorname = (String) errorNames.get(new Integer(signature));
        if( errorname == null ) {
            desc.append(signature);
        }
        else {
            desc.append(errorname);
        }

        // The path from the native side is appended as raw characters only when it is non-null.
        // Commas or a closing parenthesis inside it are not escaped.
        char[] path = _GetLastErrorPath();
        if( path != null ) {
            desc.append(",path=");
            desc.append(path);
        }
        desc.append(')');
        return desc.toString();
    }
    
    /**
     * Builds, but does not throw, an exception whose message is the decoded last error followed by
     * the action, for example "OSErr(5,code=access_denied), getting file size". _GetLastError is
     * read before describeError runs, so callers use this right after the failing native call,
     * with no other native call in between.
     */
    protected static IOException newIOException(String action) {
        return new IOException(new StringBuffer().append(describeError(_GetLastError())).append(", ").append(action).toString());
    }
    
    /**
     * Converts a plain absolute path to the extended-length form by adding a \\?\ prefix. Paths
     * that already start with \\?\ or \\.\ come back unchanged, so a second conversion does
     * nothing.
     */
    protected static String toExtendedPath(String pathName) {
        if (pathName.startsWith("\\\\?\\") || pathName.startsWith("\\\\.\\")) {
            return pathName;
        }
        // Only two kinds of name get the prefix: a letter followed by a colon, or a name starting
        // with UNC. For example, C:\data becomes \\?\C:\data and UNC\server\share becomes
        // \\?\UNC\server\share. Character.isLetter accepts any Unicode letter, not only A to Z.
        if ((pathName.length() >= 2 && Character.isLetter(pathName.charAt(0)) && pathName.charAt(1) == ':') || pathName.startsWith("UNC")) {
            return new StringBuffer().append("\\\\?\\").append(pathName).toString();
        }
        // Relative paths such as data\x.txt, paths such as \\server\share, and the empty string
        // are returned unchanged. A null name throws NullPointerException at the first startsWith.
        return pathName;
    }

    /**
     * There is no path conversion or error check; whatever the native call returns, including
     * null, is passed through.
     */
    public static String getCurrentDirectory() {
        return _GetCurrentDirectory();
    }
    
    /**
     * Returns one of the DRIVE_ codes. rootPath reaches the native call unconverted, and no result
     * is treated as an error here.
     */
    public static int getDriveType(String rootPath) {
        return _GetDriveType(rootPath);
    }
    
    /**
     * Returns the attribute bits for a path, to be tested with the FILE_ATTRIBUTE_ masks. A result
     * of -1, all bits set, is the failure signal and throws.
     */
    public static int getFileAttributes(String pathname) throws IOException {
        int attributes = _GetFileAttributes(toExtendedPath(pathname));
        if( attributes == -1 ) {
            throw newIOException("getting file attributes");
        }
        return attributes;
    }
    
    /**
     * Lets the native call fill a fresh FileInfo, then converts its three time fields in place to
     * Java milliseconds, so callers can pass them straight to new Date(...) as main does. Size and
     * attributes stay as the native side set them.
     */
    public static FileInfo getFileInformation(String filename) throws IOException {
        FileInfo fileInfo = new FileInfo();
        if (!_GetFileInformation(toExtendedPath(filename), fileInfo)) {
            throw newIOException("unable to get file information");
        }
        // Each conversion maps 0 to 0, so a time the native side left at zero reads as 0 rather
        // than a large negative number.
        fileInfo.creationTime = fileTimeToMillis(fileInfo.creationTime);
        fileInfo.lastAccessTime = fileTimeToMillis(fileInfo.lastAccessTime);
        fileInfo.lastWriteTime = fileTimeToMillis(fileInfo.lastWriteTime);
        return fileInfo;
    }
    
    /**
     * Passes dirname, after conversion, to the native call as a pattern (main appends "*") and
     * returns the Vector the native side built; null means failure. The error text quotes the name
     * as the caller gave it, not the extended form.
     */
    public static Vector getFileList(String dirname) throws IOException {
        Vector names = _GetFileList(toExtendedPath(dirname));
        if( names == null ) {
            throw newIOException(new StringBuffer().append("getting file list for \"").append(dirname).append("\"").toString());
        }
        return names;
    }
    
    /**
     * Copies getFileList's result into a String array of the same size. An empty listing gives a
     * zero-length array, and copyInto throws ArrayStoreException if the Vector holds anything
     * other than Strings.
     */
    public static String[] getFileNames(String dirname) throws IOException {
        Vector names = getFileList(dirname);
        String[] listing = new String[names.size()];
        names.copyInto(listing);
        return listing;
    }
    
    /**
     * Returns the native size value for the converted path. -1 marks failure and throws, while 0
     * is returned as a normal result.
     */
    public static long getFileSize(String filename) throws IOException {
        long len = _GetFileSize(toExtendedPath(filename));
        if( len == -1 ) {
            throw newIOException("getting file size");
        }
        return len;
    }
    
    /**
     * Returns the native value unchanged unless it is 0, which is treated as failure and thrown.
     */
    public static int getLogicalDrives() throws IOException {
        int drives = _GetLogicalDrives();
        if( drives == 0) {
            throw newIOException("getting logical drives");
        }
        return drives;
    }
    
    /**
     * rootPath is stored on the result before the native call, so the returned object records
     * which root it was asked about. The name reaches the native call without extended-path
     * conversion.
     */
    public static VolumeInfo getVolumeInformation(String rootPathName) throws IOException {
        VolumeInfo info = new VolumeInfo();
        info.rootPath = rootPathName;
        if( !_GetVolumeInformation(rootPathName, info) ) {
            throw newIOException("unable to get volume information");
        }
        return info;
    }
    
    /**
     * Diagnostic entry point that takes one path in args[0] and prints what the wrappers report
     * for it. With no argument, reading args[0] throws ArrayIndexOutOfBoundsException before
     * anything is printed.
     */
    public static void main( String[] args ) throws Exception {
        // Builds the one-line properties text x=<argument> and loads it, so the argument goes
        // through Properties escape handling. Backslashes must therefore be doubled: C:\\tmp\\
        // becomes C:\tmp\. A single backslash before most letters is dropped, \t and \n become
        // control characters, and a single trailing backslash joins the line to the next.
        StringWriter envws = new StringWriter();
        envws.write("x=");
        envws.write(args[0]);
        envws.write("\r\n");
        envws.close();
        Properties env = new Properties();
        env.load(new StringBufferInputStream(envws.toString()));
        args[0] = env.getProperty("x", args[0]);
        System.out.println( args[0] );

        // Volume details are printed first. Any exception here is printed and the run goes on to
        // the attribute step.
        try {
            VolumeInfo info = getVolumeInformation(args[0]);
            System.out.println( new StringBuffer().append("Name       : ").append(info.volumeName                         ).toString());
            System.out.println( new StringBuffer().append("Filesystem : ").append(info.filesystemName                     ).toString());
            // Integer.toHexString prints a negative serial number as its unsigned 32-bit pattern,
            // so the serial always shows as up to eight hex digits.
            System.out.println( new StringBuffer().append("Serial #   : ").append(Integer.toHexString(info.volumeSerialNumber)).toString());
            System.out.println( new StringBuffer().append("File length: ").append(info.maxFilenameLength                  ).toString());
            System.out.println( "Flags      : " );
            if ((info.flags & FS_CASE_IS_PRESERVED              ) != 0) System.out.println("    case preserved");
            if ((info.flags & FS_CASE_SENSITIVE                 ) != 0) System.out.println("    case sensitive");
            if ((info.flags & FS_UNICODE_STORED_ON_DISK         ) != 0) System.out.println("    Unicode");
            if ((info.flags & FS_PERSISTENT_ACLS                ) != 0) System.out.println("    persistent ACLS");
            if ((info.flags & FS_FILE_COMPRESSION               ) != 0) System.out.println("    file compression");
            if ((info.flags & FS_VOL_IS_COMPRESSED              ) != 0) System.out.println("    volume compression");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // This call is outside any try block, so a failure here ends main with the exception and
        // the later steps do not run.
        System.out.println(new StringBuffer().append("File Attr  : ").append(getFileAttributes(args[0])).toString());

        try {
            // Times are formatted with a medium date and short time in the default locale, and
            // each one is also printed as its raw millisecond count.
            DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            FileInfo info = getFileInformation(args[0]);
            System.out.println( new StringBuffer().append("File Attr  : ").append(info.fileAttributes                      ).toString());
            System.out.println( new StringBuffer().append("File Size  : ").append(info.fileSize            ).toString());
            System.out.println( new StringBuffer().append("Create Time: ").append(fmt.format(new Date(info.creationTime  ))).toString());
            System.out.println( new StringBuffer().append("             ").append(info.creationTime         ).toString());
            System.out.println( new StringBuffer().append("Write Time : ").append(fmt.format(new Date(info.lastWriteTime ))).toString());
            System.out.println( new StringBuffer().append("             ").append(info.lastWriteTime        ).toString());
            // File.lastModified also counts milliseconds from the Java epoch, so this line can be
            // compared with the converted write time above to check fileTimeToMillis.
            System.out.println( new StringBuffer().append("             ").append(new File(args[0]).lastModified()          ).toString());
            System.out.println( new StringBuffer().append("Access Time: ").append(fmt.format(new Date(info.lastAccessTime))).toString());
            System.out.println( new StringBuffer().append("             ").append(info.lastAccessTime       ).toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        // Appends "*" to the argument as the listing pattern, so C:\tmp\ gives C:\tmp\* and lists
        // the directory's entries, while C:\tmp gives C:\tmp* and matches names beside it. This
        // call is also outside a try block.
        String[] files = getFileNames(new StringBuffer().append(args[0]).append("*").toString());
        for( int i = 0; i < files.length; i++ ) {
            for( int j = 0; j < files[i].length(); j++ ) {
                char c = files[i].charAt(j);
                if( c >= ' ' && c < 0x7f ) {
                    System.out.print(c);
                }
                else {
                    System.out.print("\\u");
                    System.out.print(Integer.toHexString(c));
                }
            }
            System.out.println();
        }
    }
    
    /**
     * Converts the path to extended form and passes the given bits, FILE_ATTRIBUTE_ constants
     * combined with |, to the native call. Unlike the boolean wrappers, it throws an IOException
     * when the native call returns false.
     */
    public static void setFileAttributes(String pathname, int attributes) throws IOException {
        if (!_SetFileAttributes(toExtendedPath(pathname), attributes)) {
            throw newIOException("setting attributes");
        }
    }
    
}
