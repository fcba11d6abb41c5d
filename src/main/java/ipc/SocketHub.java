/*
 * Wraps plain TCP sockets for line-based text exchange between processes on the same machine. A
 * Server binds the first free port at or above the one requested and hands out a Comm for each
 * accepted connection. A Client opens a Comm to a port on localhost. Both sides then trade whole
 * lines through the Comm's println and readLine.
 */
package ipc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketHub {

    public static class Comm {
        private Socket clientSocket = null;
        PrintWriter out = null;
        BufferedReader in = null;

        public Comm(Socket clientSocket) throws IOException {
            this.clientSocket = clientSocket;
            // The writer autoflushes, so each println is sent at once without a separate flush.
            out = new PrintWriter(this.clientSocket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(this.clientSocket.getInputStream()));
        }

        public void close() {
            try {
                if (clientSocket != null) {
                    out.close();
                    in.close();
                    clientSocket.close();
                }
            } catch (IOException e) {
            }
        }

        /**
         * println and flush lock the Comm; readLine locks only its reader, so a thread waiting
         * in readLine holds off no writer on that Comm.
         */
        public synchronized void println(String s) {
            out.println(s);
        }

        public synchronized void flush() {
            out.flush();
        }

        public String readLine() throws IOException {
            return in.readLine();
        }
    }

    public static class Server {
        private ServerSocket serverSocket = null;
        private int portNo;

        /**
         * Starting at portNo, each failed bind moves to the next number until one succeeds. With
         * 5000 taken and 5001 free, the server ends up on 5001, which getPort then reports.
         */
        public Server(int portNo) {
            this.portNo = portNo;

            while (true) {
                try {
                    serverSocket = new ServerSocket(portNo);
                    this.portNo = portNo;
                    break;
                } catch (IOException e) {
                    try {
                        if (serverSocket != null)
                            serverSocket.close();
                        ++portNo;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }

        }

        public int getPort() {
            return portNo;
        }

        public void close() {
            try {
                serverSocket.close();
            } catch (Exception e) {
            }
        }

        public synchronized Comm listen() {
            Socket s = null;
            try {
                s = serverSocket.accept();
                return new Comm(s);
            } catch (IOException e) {
                // Closing the server socket from another thread ends a blocked accept, so that
                // case returns null quietly. Other failures are printed and also yield null.
                if (serverSocket.isClosed())
                    return null;
                System.out.println("Exception caught when trying to listen on port " + portNo
                        + " or listening for a connection");
                System.out.println(e.getMessage());
            }
            return null;
        }
    }

    public static class Client {
        private int portNo;

        public Client(int portNo) {
            this.portNo = portNo;
        }

        /**
         * Prints the stack trace and returns null if nothing is listening or the connection fails.
         */
        public Comm connect() {
            try {
                Socket s = new Socket("localhost", portNo);
                return new Comm(s);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
