/*
 * Runs an interactive console editor over the httpauth.ini file in the directory given as the
 * first argument. main fills BasicAuth's shared store from that file, then repeats _readCommand
 * and _execCommand until a line starting with q or the end of input. Each input line passes
 * between those two methods through the static s_command. The a, b and d handlers add to, print
 * and remove from the store, and _save then rewrites the whole file from it, one toStringEncrypted
 * line per entry.
 */
package com.ibm.es.wc.http;

import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.Cryption;
import com.ibm.es.wc.net.CURL;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class HTTPBasicAuthEdit
{
    private static void _load(String configDir)
        throws IOException
    {
        File configFile = new File(configDir, "httpauth.ini");

        // When the file is absent, nothing is read and the store is left as it was, not cleared.
        if (!configFile.exists())
        {
            return;
        }
        BasicAuth.clear();
        BasicAuth.load(configFile);
    }


    private static void _save(String configDir)
        throws IOException, BaseException
    {
        File configFile = new File(configDir, "httpauth.ini");

        // FileWriter without append truncates the file, so entries removed with d vanish from it,
        // and the file is created even if _load found none.
        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(configFile));
        ArrayList authIncludeList = BasicAuth._getAllAuth();

        for (int i = 0; i < authIncludeList.size(); i++)
        {
            bufferedWriter.write(((BasicAuth)authIncludeList.get(i)).toStringEncrypted());
            bufferedWriter.newLine();
        }
        bufferedWriter.flush();
        bufferedWriter.close();
    }


    private static void _readCommand()
        throws IOException
    {
        System.out.print( "> " );
        System.out.flush();
        // One reader wraps System.in for all calls of a run; readLine returns null at end of input,
        // which leaves s_command null.
        s_command = s_reader.readLine();
    }

    private static BufferedReader s_reader = null;

    /**
     * Holds the latest input line; _execCommand trims it in place, and main's loop test reads that
     * trimmed text to decide whether to stop.
     */
    private static String s_command = null;

    private static void _execCommand()
        throws Exception
    {
        if (s_command == null)
        {
            return;
        }
        s_command = s_command.trim();
        if (s_command.length() == 0)
        {
            return;
        }
        // The limit -1 keeps trailing empty fields, so "a u,r,n,p,," yields six entries rather
        // than four.
        String[] authList = s_command.split( ",", -1 );
        if( ( authList == null ) || ( authList.length < 1 ))
        {
            return;
        }
        for( int i = 0; i < authList.length; i++ )
        {
            authList[i] = authList[i].trim();
        }
        String[] command = authList[0].split( " ", -1 );
        if( ( command == null ) || ( command.length < 1 ))
        {
            return;
        }
        for( int i = 0; i < command.length; i++ )
        {
            command[i] = command[i].trim();
        }
        if( command.length > 1 )
        {
            authList[0] = command[1];
        }
        // Dispatch uses only the first character, so "add" and "a" act alike; 'q' does nothing
        // here because main's loop test ends the run.
        switch( command[0].charAt(0))
        {
            case 'a':
                _execAdd( authList );
                break;
            case 'b':
                _execBrowse( authList );
                break;
            case 'd':
                _execDelete( authList );
                break;
            case 'q':
                break;
            default:
                _execHelp( authList );
                break;
            }
    }


    private static void _execAdd( String[] authList )
        throws Exception
    {
        // The field at index 3 (the password in the help text) goes through Cryption.encrypt
        // before the fields are rejoined with commas; with fewer than four fields this throws
        // ArrayIndexOutOfBoundsException, which main reports as an Error line.
        authList[3] = Cryption.encrypt( authList[3] );
        String authLine = "";
        for( int i = 0; i < authList.length; i++ )
        {
            authLine += ( i > 0 ? "," : "" ) + authList[i];
        }
        BasicAuth._addAuth( new BasicAuth( authLine ));
    }

    private static void _execBrowse( String[] authList )
        throws Exception
    {
        ArrayList authIncludeList = BasicAuth._getAllAuth();

        for (int i = 0; i < authIncludeList.size(); i++)
        {
            System.out.println
                ( ((BasicAuth)authIncludeList.get( i )).toStringEncrypted() );
        }
    }

    private static void _execDelete( String[] authList )
        throws Exception
    {
        ArrayList authIncludeList = BasicAuth._getAllAuth();

        for (int i = 0; i < authIncludeList.size(); i++)
        {
            BasicAuth basicAuth = (BasicAuth)authIncludeList.get( i );
            // Matching is exact string equality with the stored root URL, and only the first match
            // is deleted; with no match the store is left unchanged and no message is printed.
            if( basicAuth.m_rootURLString.equals( authList[0] ))
            {
                 BasicAuth._deleteAuth
                    ( new CURL( basicAuth.m_rootURLString ));
                 break;
            }
        }
    }

    private static void _execHelp( String[] authList )
    {
        System.out.println( "a = add, b = browse, d = delete, q = quit, ? = help\n" );
        System.out.println( "a target-URL,realm,username,password,reauthentication-URL,ACL" );
        System.out.println( "b" );
        System.out.println( "d target-URL" );
        System.out.println( "q" );
        System.out.println( "?\n" );
    }


    public static void main( String[] argv )
    {
        if( argv.length < 1 )
        {
            System.err.println( "usage: ...HTTPBasicAuthEdit config-dir-path" );
            System.exit( 1 );
        }
        s_reader = new BufferedReader(new InputStreamReader(System.in));
        try
        {
           _load( argv[0] );
           // The loop ends when s_command is null (end of input) or its trimmed text starts with
           // q; an empty line keeps it going, and an exception from one command is printed before
           // the next command is read.
           do
           {
               try
               {
                   _readCommand();
                   _execCommand();
               }
               catch( Exception exception )
               {
                   System.err.println( "Error: " + exception.getMessage());
               }
           }
           while(( s_command != null ) && (( s_command.length() <= 0 ) || ( s_command.charAt( 0 ) != 'q' )));
           // The file is saved only after quitting or end of input; an exception thrown by _load
           // skips both the loop and the save.
           _save( argv[0] );
        }
        catch( Exception exception )
        {
            exception.printStackTrace();
        }
    }
}
